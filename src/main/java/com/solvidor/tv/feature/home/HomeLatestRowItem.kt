/*
 * Renders one entry of a lazy row. The row passes its scope, the index, the composer and the
 * change mask; the class looks up the card at that index and draws it as a 156.dp-wide poster
 * card, whose click hands the card back through onOpenDetails.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.PosterCard
import com.solvidor.tv.core.ui.runComposable

internal class HomeLatestRowItem(
    private val items: List<ContentCardDto>,
    private val strings: AppStrings,
    private val onOpenDetails: (ContentCardDto) -> Unit,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    public override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int,
    ): Unit = runComposable(composer, changed) {
        // Throws if index is outside items, so the row's item count must come from this same list.
        val dto: ContentCardDto = items[index]
        PosterCard(
          item = dto,
          strings = strings,
          onClick = onOpenDetails,
          modifier = Modifier
            .width(156.dp),
        )
    }
}
