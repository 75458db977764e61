/*
 * Binds a toggle row's values into a function shaped like a composable ColumnScope content lambda,
 * then forwards them to toggleSettingContent.
 */
package com.solvidor.tv.feature.more

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class ToggleSettingContent(
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit,
    val enabled: Boolean,
    val content: @Composable () -> Unit,
    val title: String,
    val summary: String,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * The Composer and changed bitmask are passed through unchanged after the bound values.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        toggleSettingContent(checked, onCheckedChange, enabled, content, title, summary, columnScope, composer, changed)
    }
}
