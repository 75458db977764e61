/*
 * Drives a live sports screen: on creation it shows any cached page at once, then fetches a fresh
 * page, showing the loading state only when nothing was cached. All screen state flows to the UI
 * through one StateFlow of LiveSportsUiState, while successful channel or event launches are
 * delivered through a buffered channel exposed as a Flow. Opening a channel or event first checks
 * playback availability, then asks the repository for a handoff and sends it together with the
 * resolved endpoint URL. Failures set either a user-facing message or the unavailable notice, and
 * the UI can report or dismiss launch problems afterwards.
 */
package com.solvidor.tv.feature.livesports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class LiveSportsViewModel(
    private val repository: LiveSportsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(LiveSportsUiState())
    val uiState: StateFlow<LiveSportsUiState> = _uiState.asStateFlow()
    /**
     * Through receiveAsFlow, each request goes to a single collector and is not replayed; requests
     * sent while nobody collects wait in the buffer.
     */
    private val launchRequests = Channel<LiveSportsLaunchRequest>(Channel.BUFFERED)
    val launchEvents: Flow<LiveSportsLaunchRequest> = launchRequests.receiveAsFlow()

    init {
        viewModelScope.launch {
            val cached = repository.getCachedLiveSportsPage()
            if (cached != null) {
                _uiState.value = LiveSportsUiState(
                    loading = false,
                    channels = cached.channels,
                    events = cached.events,
                    banners = cached.banners,
                )
            }
            // refresh starts its own coroutine, so this returns at once; with a cache, showLoading
            // is false and the cached content stays visible without a loading state.
            refresh(showLoading = cached == null)
        }
    }

    fun refresh(showLoading: Boolean = true) {
        viewModelScope.launch {
            // Clears earlier errors and notices before fetching; because failure uses copy,
            // previously loaded channels and events stay on screen when a refresh fails.
            _uiState.value = _uiState.value.copy(
                loading = showLoading,
                error = null,
                launchError = null,
                unavailableNotice = false,
            )
            runCatching { repository.getLiveSportsPage() }
                .onSuccess { page ->
                    // A fresh page replaces the whole state, including any launch state.
                    _uiState.value = LiveSportsUiState(
                        loading = false,
                        channels = page.channels,
                        events = page.events,
                        banners = page.banners,
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = error.toUserFacingMessage(),
                    )
                }
        }
    }

    fun openChannel(channel: LiveSportsChannelDto) {
        // While a channel launch is pending, further channel taps are ignored.
        if (_uiState.value.launchingChannelId != null) return
        // Channels without playback never reach the repository; the notice replaces any earlier
        // launch message.
        if (!channel.playbackAvailable) {
            _uiState.value = _uiState.value.copy(
                launchError = null,
                unavailableNotice = true,
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                launchingChannelId = channel.id,
                launchError = null,
                unavailableNotice = false,
            )
            runCatching { repository.createHandoff(channel.id) }
                .onSuccess { handoff ->
                    launchRequests.send(
                        LiveSportsLaunchRequest(
                            handoff,
                            repository.resolveEndpointUrl(),
                        ),
                    )
                    // The launching id is cleared only after the request is queued, so a full
                    // buffer keeps the guard active while send waits.
                    _uiState.value = _uiState.value.copy(
                        launchingChannelId = null,
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        launchingChannelId = null,
                        launchError = if (error.isLiveSportsUnavailable()) null else error.toUserFacingMessage(),
                        unavailableNotice = error.isLiveSportsUnavailable(),
                    )
                }
        }
    }

    fun openEvent(
        event: LiveSportsEventDto,
        selectedChannel: LiveSportsChannelDto? = null,
    ) {
        if (_uiState.value.launchingChannelId != null || _uiState.value.launchingEventId != null) return
        // A selected channel overrides the event's own channel for both id and availability; for
        // example, an event on a playable channel still shows the notice if the selected channel
        // has playbackAvailable false.
        val channelId = selectedChannel?.id ?: event.channelId
        val playbackAvailable = selectedChannel?.playbackAvailable ?: event.channelPlaybackAvailable
        if (channelId == null || !playbackAvailable) {
            _uiState.value = _uiState.value.copy(
                launchError = null,
                unavailableNotice = true,
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                launchingEventId = event.id,
                launchError = null,
                unavailableNotice = false,
            )
            runCatching { repository.createHandoff(channelId) }
                .onSuccess { handoff ->
                    launchRequests.send(
                        LiveSportsLaunchRequest(
                            handoff,
                            repository.resolveEndpointUrl(),
                        ),
                    )
                    _uiState.value = _uiState.value.copy(
                        launchingEventId = null,
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        launchingEventId = null,
                        launchError = if (error.isLiveSportsUnavailable()) null else error.toUserFacingMessage(),
                        unavailableNotice = error.isLiveSportsUnavailable(),
                    )
                }
        }
    }

    /**
     * Clears both launching ids so that new launches are accepted again, and shows the given
     * message as the launch error.
     */
    fun reportLaunchError(message: String) {
        _uiState.value = _uiState.value.copy(
            launchingChannelId = null,
            launchingEventId = null,
            launchError = message,
        )
    }

    /**
     * Dismisses both kinds of launch feedback, but leaves the page-level error from refresh
     * untouched.
     */
    fun clearLaunchError() {
        _uiState.value = _uiState.value.copy(
            launchError = null,
            unavailableNotice = false,
        )
    }

    // HTTP 404 and 409 are shown as "playback unavailable" instead of an error message.
    private fun Throwable.isLiveSportsUnavailable(): Boolean =
        this is HttpException && (code() == 404 || code() == 409)
}
