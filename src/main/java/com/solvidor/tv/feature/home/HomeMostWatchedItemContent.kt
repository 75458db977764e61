/*
 * Builds the per-index lambda for a lazy row, drawing each item as a 176 dp HomePosterTile with no
 * badge and a rank.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.model.ContentCardDto

/**
 * Rank is sourceItems.indexOf(item) + 1, found by equality, so an item at index 2 shows rank 3 and
 * a missing item shows 0.
 */
@Suppress("FunctionName")
internal fun HomeMostWatchedItemContent(
    items: List<ContentCardDto>,
    sourceItems: List<ContentCardDto>,
    onOpenDetails: (ContentCardDto) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    HomePosterTile(
        item = item,
        badge = null,
        rankOverride = sourceItems.indexOf(item) + 1,
        onOpenDetails = onOpenDetails,
        modifier = Modifier.width(176.dp),
    )
}
