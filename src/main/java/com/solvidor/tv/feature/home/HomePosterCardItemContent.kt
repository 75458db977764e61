/*
 * Builds the per-index lambda for a lazy row, drawing the item at each index as a 156 dp wide
 * PosterCard with the given strings and callback.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.PosterCard

/**
 * The index must lie within items, since items[index] throws for any position outside it.
 */
@Suppress("FunctionName")
internal fun HomePosterCardItemContent(
    items: List<ContentCardDto>,
    strings: AppStrings,
    onOpenDetails: (ContentCardDto) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    PosterCard(
        item = items[index],
        strings = strings,
        onOpenDetails = onOpenDetails,
        modifier = Modifier.width(156.dp),
    )
}
