package com.solvidor.tv.feature.ai

import androidx.compose.runtime.Composer

// Composable lambda: receives the composer and its change flags along with the captured values.
internal class AiAssistantScreenLambda68(
    private val text0: String,
    private val text1: String,
    private val text2: String,
    private val items3: List<*>,
    private val text4: String,
    private val flag5: Boolean,
    private val flag6: Boolean,
    private val callback7: (Any?) -> Unit,
    private val callback8: () -> Unit,
    private val callback9: (Any?) -> Unit,
    private val callback10: () -> Unit,
    private val callback11: () -> Unit,
    private val number12: Int,
    private val number13: Int,
) : (Composer, Int) -> Unit {
    /**
     * Composer and changed come last, after the fourteen captured values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // changed, number12 and number13 pass through exactly as received. Swapping number12 and
        // number13, or any two callbacks of the same type, would still compile.
        aiAssistantLambda68(text0, text1, text2, items3, text4, flag5, flag6, callback7, callback8, callback9, callback10, callback11, number12, number13, composer, changed)
    }
}
