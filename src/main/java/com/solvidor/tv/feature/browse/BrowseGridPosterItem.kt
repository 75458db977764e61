/*
 * Draws the poster card for the grid cell at an index, giving PosterCard the shared strings, the
 * open-details callback and a full-width modifier.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.PosterCard

internal class BrowseGridPosterItem(
    private val items: List<ContentCardDto>,
    private val strings: AppStrings,
    private val onOpenDetails: (ContentCardDto) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // items[index] throws if the index falls outside the list.
        val dto = items[index]
        PosterCard(dto, strings, onOpenDetails, Modifier.fillMaxWidth())
    }
}
