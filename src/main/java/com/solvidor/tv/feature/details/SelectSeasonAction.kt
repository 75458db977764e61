/*
 * When invoked, writes the captured season's id into the shared selected-season state.
 */
package com.solvidor.tv.feature.details

import androidx.compose.runtime.MutableIntState
import com.solvidor.tv.core.model.SeasonDetailDto

private class SelectSeasonAction(
    private val season: SeasonDetailDto,
    private val selectedSeasonId: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedSeasonId.intValue = season.id
    }
}
