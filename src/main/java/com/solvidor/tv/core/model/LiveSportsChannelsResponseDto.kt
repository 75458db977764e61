/*
 * Models the live sports response: channel, event and banner lists plus an optional home card.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any field is absent from the input.
 */
@Serializable
data class LiveSportsChannelsResponseDto(
    val channels: List<LiveSportsChannelDto> = emptyList(),
    val events: List<LiveSportsEventDto> = emptyList(),
    val banners: List<LiveSportsBannerDto> = emptyList(),
    val homeCard: LiveSportsHomeCardDto? = null,
)
