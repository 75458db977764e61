package com.solvidor.tv.feature.ai

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.solvidor.tv.core.ui.AppStrings

// Content of the assistant's lazy list, built from the captured screen state.
internal class AiAssistantScreenLambda12(
    private val action0: () -> Unit,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val state13: State<*>,
    private val items14: List<*>,
    private val state15: MutableState<*>,
    private val state16: MutableState<*>,
    private val state17: MutableState<*>,
    private val state18: MutableState<*>,
    private val state19: MutableState<*>,
    private val state20: MutableState<*>,
    private val state21: MutableState<*>,
    private val state22: MutableState<*>,
    private val state23: MutableState<*>,
    private val strings24: AppStrings,
    private val callback25: (Any?) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * The lazy list calls this to build its content. States are held as references, so each call
     * sees their current values.
     */
    override fun invoke(scope: LazyListScope) {
        // Arguments go in declared order with the list scope last. States are star-typed, so
        // swapping two of them still compiles. Keep this order matched to aiAssistantLambda12.
        aiAssistantLambda12(action0, state1, state2, state3, state4, state5, state6, state7, state8, state9, state10, keyboardController, viewModel, state13, items14, state15, state16, state17, state18, state19, state20, state21, state22, state23, strings24, callback25, scope)
    }
}
