package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

/**
 * Parameterless action over thirteen states.
 */
internal class AiAssistantScreenLambda81(
    private val state0: MutableState<*>,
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
    private val state11: MutableState<*>,
    private val state12: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // Thirteen star-typed states go in declared order. A misordered pair still compiles, so
        // check it against aiAssistantLambda81.
        aiAssistantLambda81(state0, state1, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11, state12)
    }
}
