package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AiAssistantScreenLambda33(
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // Six states are passed positionally. Their order must match aiAssistantLambda33, since
        // the types cannot catch a swap.
        aiAssistantLambda33(state0, state1, state2, state3, state4, state5)
    }
}
