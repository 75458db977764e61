/*
 * Builds the per-index lambda for a lazy row, drawing each item as a 176 dp wide HomePosterTile.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.model.ContentCardDto

/**
 * Each tile gets the badge from homeBadgeLabel(item) and no rank override, unlike the most-watched
 * tiles, which get a rank but no badge.
 */
@Suppress("FunctionName")
internal fun HomePosterShowcaseItemContent(
    items: List<ContentCardDto>,
    onOpenDetails: (ContentCardDto) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    HomePosterTile(
        item = item,
        badge = homeBadgeLabel(item),
        rankOverride = null,
        onOpenDetails = onOpenDetails,
        modifier = Modifier.width(176.dp),
    )
}
