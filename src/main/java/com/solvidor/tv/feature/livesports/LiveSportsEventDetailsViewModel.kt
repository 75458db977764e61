/*
 * Loads one live-sports event when created and turns launch attempts into one-shot launch
 * requests. refresh fills uiState from the repository. openEvent checks the loaded event and
 * channel, asks the repository for a handoff, and sends the result through launchEvents. The
 * screen sets or dismisses launch messages through the last two methods.
 */
package com.solvidor.tv.feature.livesports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.ui.toUserFacingMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import retrofit2.HttpException

internal class LiveSportsEventDetailsViewModel(
    private val eventId: Int,
    private val repository: LiveSportsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LiveSportsEventDetailsUiState())
    val uiState: StateFlow<LiveSportsEventDetailsUiState> = _uiState.asStateFlow()

    /**
     * Each queued request goes to only one collector, so a launch is handled once rather than
     * replayed the way uiState is.
     */
    private val launchRequests = Channel<LiveSportsLaunchRequest>(Channel.BUFFERED)
    val launchEvents: Flow<LiveSportsLaunchRequest> = launchRequests.receiveAsFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Keeps any already loaded event, so old content stays on screen while it reloads.
            _uiState.value = _uiState.value.copy(loading = true, error = null, launchError = null, unavailableNotice = false)
            // On success the state is rebuilt from defaults, which also resets launching; on
            // failure the previous event is kept next to the message.
            runCatching { repository.getEvent(eventId) }
                .onSuccess { event ->
                    _uiState.value = LiveSportsEventDetailsUiState(loading = false, event = event)
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(loading = false, error = error.toUserFacingMessage())
                }
        }
    }

    fun openEvent(selectedChannel: LiveSportsChannelDto? = null) {
        val event = _uiState.value.event ?: return
        // A selected channel overrides the event's own channel id and playback flag; with no
        // selection, the event's values are used.
        val channelId = if (selectedChannel != null) selectedChannel.id else event.channelId
        val playbackAvailable = selectedChannel?.playbackAvailable ?: event.channelPlaybackAvailable
        // Ignores further taps while a handoff request is in flight.
        if (_uiState.value.launching) return
        // Ended events, a missing channel id or unavailable playback show the notice without any
        // network call.
        if (event.isEnded || event.status == "ended" || channelId == null || !playbackAvailable) {
            _uiState.value = _uiState.value.copy(launchError = null, unavailableNotice = true)
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(launching = true, launchError = null, unavailableNotice = false)
            runCatching { repository.createHandoff(channelId) }
                .onSuccess { handoff ->
                    launchRequests.send(
                        LiveSportsLaunchRequest(
                            handoff = handoff,
                            resolveEndpointUrl = repository.resolveEndpointUrl(),
                        ),
                    )
                    _uiState.value = _uiState.value.copy(launching = false)
                }
                .onFailure { error ->
                    val unavailable = error.isLiveSportsUnavailable()
                    // Sets either launchError or unavailableNotice, never both, depending on the
                    // kind of failure.
                    _uiState.value = _uiState.value.copy(
                        launching = false,
                        launchError = if (unavailable) null else error.toUserFacingMessage(),
                        unavailableNotice = unavailable,
                    )
                }
        }
    }

    /**
     * Also clears launching, for failures the screen hits after receiving a request.
     */
    fun reportLaunchError(message: String) {
        _uiState.value = _uiState.value.copy(launching = false, launchError = message)
    }

    fun clearLaunchError() {
        _uiState.value = _uiState.value.copy(launchError = null, unavailableNotice = false)
    }

    /**
     * Only HTTP 404 and 409 count as unavailable; other HTTP codes and non-HTTP errors return
     * false.
     */
    private fun Throwable.isLiveSportsUnavailable(): Boolean = when (this) {
        is HttpException -> code() == 404 || code() == 409
        else -> false
    }
}
