/*
 * Renders one fixed-width poster card for a lazy list entry by reading the item at the given index
 * from the list it holds.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.PosterCard

internal class BrowsePosterItem(
    private val items: List<Any?>,
    private val strings: AppStrings,
    private val onOpenDetails: (ContentCardDto) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        PosterCard(
            item = items[index] as ContentCardDto,
            strings = strings,
            onOpenDetails = onOpenDetails,
            modifier = Modifier.width(156.dp),
        )
    }
}
