package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds the controller, view model and ten states, and is invoked with no arguments.
 */
internal class AiAssistantScreenLambda65(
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
        // Positional forwarding means aiAssistantLambda65 must declare the same order. Star typing
        // hides swapped states.
        aiAssistantLambda65(keyboardController, viewModel, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11)
    }
}
