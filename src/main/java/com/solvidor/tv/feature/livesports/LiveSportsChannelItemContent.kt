/*
 * Builds the item lambda for a lazy list of channel cards: for each index it reads that channel
 * and the current state, and marks the card launching when launchingChannelId equals the channel's
 * id. An index outside items throws.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.solvidor.tv.core.model.LiveSportsChannelDto

/** Lazy-list item content that shows one channel card per index. */
internal fun LiveSportsChannelItemContent(
    items: List<LiveSportsChannelDto>,
    copy: LiveSportsCopy,
    viewModel: LiveSportsViewModel,
    uiState: State<LiveSportsUiState>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val channel = items[index]
    val state = uiState.value
    val onClick = remember(viewModel, channel) {
        // Keyed on viewModel and channel, so recompositions reuse one handler until either
        // changes.
        LiveSportsScreenChannelClick(viewModel, channel)
    }
    LiveSportsChannelCard(
        channel,
        copy,
        state.launchingChannelId == channel.id,
        onClick,
    )
}
