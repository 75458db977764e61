/*
 * Builds the item lambda for a lazy list of event cards: each index gives one event, and its card
 * is marked launching when launchingEventId equals the event's id. The caller-owned
 * selectedEventForQuality holder is handed to every card's click handler, so all cards share it.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.solvidor.tv.core.model.LiveSportsEventDto

/** Lazy-list item content that shows one event card per index. */
internal fun LiveSportsEventItemContent(
    items: List<LiveSportsEventDto>,
    copy: LiveSportsCopy,
    viewModel: LiveSportsViewModel,
    uiState: State<LiveSportsUiState>,
    selectedEventForQuality: MutableState<LiveSportsEventDto?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val event = items[index]
    val state = uiState.value
    val onClick = remember(event, viewModel) {
        // The holder is not a remember key; only a new event or viewModel creates a new handler.
        LiveSportsScreenEventClick(event, viewModel, selectedEventForQuality)
    }
    LiveSportsEventCard(
        event,
        copy,
        state.launchingEventId == event.id,
        onClick,
    )
}
