/*
 * Screen state for one live-sports event: loading and load error, the loaded event, and launch
 * progress, launch error or unavailability.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsEventDto

internal data class LiveSportsEventDetailsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val event: LiveSportsEventDto? = null,
    val launching: Boolean = false,
    val launchError: String? = null,
    val unavailableNotice: Boolean = false
)
