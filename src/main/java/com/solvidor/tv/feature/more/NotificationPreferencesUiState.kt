/*
 * Notification toggles plus load and save status; defaults start loading, all toggles on, no
 * error.
 */
package com.solvidor.tv.feature.more

internal data class NotificationPreferencesUiState(
    val allowAll: Boolean = true,
    val allowMovies: Boolean = true,
    val allowSeriesEpisodes: Boolean = true,
    val loading: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
)
