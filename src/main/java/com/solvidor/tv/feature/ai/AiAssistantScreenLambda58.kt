package com.solvidor.tv.feature.ai

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

// Keyboard action handler of the assistant's text input.
internal class AiAssistantScreenLambda58(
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
) : (KeyboardActionScope) -> Unit {
    /**
     * Runs when the text field's keyboard action fires.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // The KeyboardActionScope goes last, after the controller, view model and ten states. Keep
        // that order in step with aiAssistantLambda58.
        aiAssistantLambda58(keyboardController, viewModel, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11, scope)
    }
}
