package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Same parameter shape as AiAssistantScreenLambda58, but invoked with no KeyboardActionScope.
 */
internal class AiAssistantScreenLambda60(
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val state11: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // Keep this order matched to aiAssistantLambda60. Star-typed states let a swap compile
        // unnoticed.
        aiAssistantLambda60(keyboardController, viewModel, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11)
    }
}
