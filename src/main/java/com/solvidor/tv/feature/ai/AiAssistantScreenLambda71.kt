package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds four states, then the keyboard controller and view model, then ten more states.
 */
internal class AiAssistantScreenLambda71(
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val state11: MutableState<*>,
    private val state12: MutableState<*>,
    private val state13: MutableState<*>,
    private val state14: MutableState<*>,
    private val state15: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // keyboardController and viewModel sit at indices 4 and 5 here, not 5 and 6 as in
        // AiAssistantScreenLambda26. Match the order to aiAssistantLambda71.
        aiAssistantLambda71(state0, state1, state2, state3, keyboardController, viewModel, state6, state7, state8, state9, state10, state11, state12, state13, state14, state15)
    }
}
