/*
 * Shows one live sports event, loaded by a view model built for the given id and repository. The
 * view model's uiState drives a single list: a header, an unavailable notice, a launch error, a
 * load error with retry, then the event card or, while nothing has loaded, a loading card. Launch
 * events from the view model go to a collector that also gets the context, copy and
 * requiredPlayerAction. A tap either opens the quality dialog or calls openEvent at once, and a
 * requirement set in requiredPlayerAction shows the player dialog until it is dismissed.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.player.ExternalPlayerRequirement
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SimpleViewModelFactory

/**
 * One event, loaded by id; a tap on it opens the player, after the quality picker when the event
 * has several channel options.
 */
@Composable
fun LiveSportsEventDetailsScreen(
    eventId: Int,
    repository: LiveSportsRepository,
) {
    val copy = rememberLiveSportsCopy()
    val context = LocalContext.current
    // The factory runs only when no view model of this type is stored for the current owner;
    // otherwise the stored one comes back.
    val viewModel: LiveSportsEventDetailsViewModel =
        viewModel(factory = SimpleViewModelFactory { LiveSportsEventDetailsViewModel(eventId, repository) })
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The event whose quality dialog is open; null means no dialog.
    val selectedEventForQuality = remember { mutableStateOf<LiveSportsEventDto?>(null) }
    val requiredPlayerAction = remember { mutableStateOf<ExternalPlayerRequirement?>(null) }
    // Remembered per view model, so the cards get the same callback on every recomposition.
    val clearLaunchError = remember(viewModel) { LiveSportsEventDetailsClearLaunchError(viewModel) }

    // Keyed on the view model, so collection restarts only for a new instance and stops when the
    // screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.launchEvents.collect(LiveSportsEventDetailsLaunchCollector(context, viewModel, copy, requiredPlayerAction))
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { AppScreenHeader(title = state.event?.title ?: copy.title, subtitle = copy.subtitle, eyebrow = copy.eyebrow) }
        // The cards are not exclusive: a notice, a launch error and a load error can all show
        // together.
        if (state.unavailableNotice) {
            item { ScreenStateCard(title = copy.unavailableTitle, body = copy.unavailableBody, actionLabel = copy.close, onAction = clearLaunchError) }
        }
        state.launchError?.let { message ->
            item { ScreenStateCard(title = message, actionLabel = copy.close, onAction = clearLaunchError) }
        }
        state.error?.let { message ->
            item { ScreenStateCard(title = copy.errorTitle, body = message, actionLabel = copy.retry, onAction = viewModel::refresh) }
        }
        val event = state.event
        // A loaded event always wins over the loading card, even during a refresh.
        if (event != null) {
            item {
                LiveSportsEventCard(event, copy, state.launching) {
                    // The options are empty unless the event has two or more channels, so a
                    // single-channel event opens without the dialog and without an option.
                    if (event.availableQualityOptions().isNotEmpty()) {
                        selectedEventForQuality.value = event
                    } else {
                        viewModel.openEvent()
                    }
                }
            }
        } else if (state.loading) {
            item { ScreenStateCard(title = copy.loadingTitle, body = copy.loadingBody) }
        }
    }

    // The selection is cleared before openEvent, so the dialog closes on the same tap.
    selectedEventForQuality.value?.let { event ->
        LiveSportsQualityDialog(
            event = event,
            copy = copy,
            onSelect = { option ->
                selectedEventForQuality.value = null
                viewModel.openEvent(option)
            },
            onDismiss = { selectedEventForQuality.value = null }
        )
    }
    requiredPlayerAction.value?.let { requirement ->
        LiveSportsPlayerDialog(requirement, copy, onDismiss = { requiredPlayerAction.value = null })
    }
}
