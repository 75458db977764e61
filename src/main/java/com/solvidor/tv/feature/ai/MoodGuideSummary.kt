package com.solvidor.tv.feature.ai

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

// Composable column content: receives the column scope, the composer and its change flags.
internal class MoodGuideSummary(
    private val title: String,
    private val subtitle: String,
    private val mood: String,
    private val contentKind: String,
    private val customContentKind: String,
    private val onChangeMood: () -> Unit,
    private val onShowSuggestions: () -> Unit,
    private val onSuggestFromContent: () -> Unit,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * Called with the column scope, composer and change flags.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        moodGuideSummary(title, subtitle, mood, contentKind, customContentKind, onChangeMood, onShowSuggestions, onSuggestFromContent, scope, composer, changed)
    }
}
