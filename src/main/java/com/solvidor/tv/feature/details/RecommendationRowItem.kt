/*
 * Renders the recommendation at the given index of the held list, choosing the card style from the
 * entry's type string; both card styles send clicks to the same details callback with the entry.
 */
package com.solvidor.tv.feature.details

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.EpisodeCard
import com.solvidor.tv.core.ui.PosterCard

internal class RecommendationRowItem(
    private val items: List<ContentCardDto>,
    private val strings: AppStrings,
    private val onOpenDetails: (ContentCardDto) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The match is exact, case-sensitive string equality, so only "episode" gives an episode
        // card and any other value, such as "Episode", gives a poster.
        if (entry.type == "episode") {
            // At 280 dp against 148 dp for posters, rows that mix both types hold items of unequal
            // width.
            EpisodeCard(
                item = entry,
                strings = strings,
                onClick = onOpenDetails,
                modifier = Modifier.width(280.dp),
            )
        } else {
            PosterCard(
                item = entry,
                strings = strings,
                onClick = onOpenDetails,
                modifier = Modifier.width(148.dp),
            )
        }
    }
}
