package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AiAssistantScreenLambda32(
    private val state0: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // The seven states go in declared order. Star typing means a swapped pair would still
        // compile.
        aiAssistantLambda32(state0, state1, state2, state3, state4, state5, state6)
    }
}
