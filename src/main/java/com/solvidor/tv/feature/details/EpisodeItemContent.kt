package com.solvidor.tv.feature.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.EpisodeCard

internal class EpisodeItemContent(
    private val items: List<ContentCardDto>,
    private val strings: AppStrings,
    private val onOpenDetails: (ContentCardDto) -> Unit,
) {
    /**
     * Draws the card for items[index]; index must be in range. The card does not use scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        EpisodeCard(items[index], strings, onOpenDetails)
    }
}
