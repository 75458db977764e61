/*
 * Renders one season as a clickable pill, picked by index. Clicking writes that season's id into
 * the shared selectedSeasonId state, while the highlight comes from the separately passed
 * selectedSeason.
 */
package com.solvidor.tv.feature.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvidor.tv.core.model.SeasonDetailDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.Pill

internal class SeasonPill(
    private val items: List<SeasonDetailDto>,
    private val selectedSeason: SeasonDetailDto?,
    private val strings: AppStrings,
    private val selectedSeasonId: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // Seasons are matched by id, so a null selectedSeason leaves every pill unselected.
        val isSelected = selectedSeason?.id == season.id

        // The click lambda is remembered per season, so the same instance is kept across
        // recompositions until the season changes.
        Pill(
            text = buildSeasonLabel(season, strings),
            modifier = Modifier
                .padding(vertical = 2.dp)
                .clickable(onClick = remember(season) { { selectedSeasonId.intValue = season.id } }),
            selected = isSelected,
        )
    }
}
