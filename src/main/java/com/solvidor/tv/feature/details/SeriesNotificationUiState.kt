/*
 * Holds a series notification mode with loading, saving and error status; loading starts true.
 */
package com.solvidor.tv.feature.details

internal data class SeriesNotificationUiState(
    val mode: String = "default",
    val loading: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
)
