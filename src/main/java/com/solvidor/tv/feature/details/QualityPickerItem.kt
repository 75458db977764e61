/*
 * Renders one entry of a lazy list of quality options as a QualityOptionCard, taking the option at
 * the given index from the held list and passing that option to the selection callback on click.
 */
package com.solvidor.tv.feature.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solvidor.tv.core.model.WatchQualityOptionDto
import com.solvidor.tv.core.ui.AppStrings

internal class QualityPickerItem(
    private val items: List<WatchQualityOptionDto>,
    private val strings: AppStrings,
    private val onSelectQuality: (WatchQualityOptionDto) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Keying the remembered click lambda on both the callback and the option keeps the same
        // lambda instance across recompositions until either changes.
        QualityOptionCard(
            option = option,
            strings = strings,
            onClick = remember(onSelectQuality, option) { { onSelectQuality(option) } },
        )
    }
}
