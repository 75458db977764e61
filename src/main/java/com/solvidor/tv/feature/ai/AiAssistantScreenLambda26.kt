package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Parameterless action over screen state that also holds the keyboard controller and the view
 * model.
 */
internal class AiAssistantScreenLambda26(
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val state11: MutableState<*>,
    private val state12: MutableState<*>,
    private val state13: MutableState<*>,
    private val state14: MutableState<*>,
    private val state15: MutableState<*>,
    private val state16: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // Forwarded positionally, with keyboardController and viewModel at indices 5 and 6 between
        // the states. A misordered pair of star-typed states compiles without error.
        aiAssistantLambda26(state0, state1, state2, state3, state4, keyboardController, viewModel, state7, state8, state9, state10, state11, state12, state13, state14, state15, state16)
    }
}
