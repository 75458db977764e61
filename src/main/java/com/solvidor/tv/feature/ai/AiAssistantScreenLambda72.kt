package com.solvidor.tv.feature.ai

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

// Composable column content: receives the column scope, the composer and its change flags.
internal class AiAssistantScreenLambda72(
    private val text0: String,
    private val text1: String,
    private val text2: String,
    private val text3: String,
    private val text4: String,
    private val action5: () -> Unit,
    private val action6: () -> Unit,
    private val action7: () -> Unit,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * Called with the column scope, composer and change flags.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // These three go after the five strings and three actions. Same-typed strings or actions
        // can be swapped without a compile error.
        aiAssistantLambda72(text0, text1, text2, text3, text4, action5, action6, action7, scope, composer, changed)
    }
}
