/*
 * Composable item renderer that draws the quality label at a list index as a filter chip.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LiveSportsQualityFilterItem(
    private val items: List<String>,
    private val selectedQuality: String,
    private val onSelect: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val quality = items[index]

        QualityFilterChip(
            label = quality,
            selected = selectedQuality == quality,
            onClick = { onSelect(quality) },
        )

    }
}
