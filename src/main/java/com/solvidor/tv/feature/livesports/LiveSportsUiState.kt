/*
 * Immutable state whose defaults mean loading, no errors, empty lists and nothing launching.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsBannerDto
import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.model.LiveSportsEventDto

/**
 * The item contents compare launchingChannelId and launchingEventId with card ids; null marks no
 * card as launching.
 */
data class LiveSportsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val channels: List<LiveSportsChannelDto> = emptyList(),
    val events: List<LiveSportsEventDto> = emptyList(),
    val banners: List<LiveSportsBannerDto> = emptyList(),
    val launchingChannelId: Int? = null,
    val launchingEventId: Int? = null,
    val launchError: String? = null,
    val unavailableNotice: Boolean = false,
)
