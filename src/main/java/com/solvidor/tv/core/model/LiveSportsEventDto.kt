/*
 * Describes one live sports event for kotlinx.serialization decoding: the teams, title, status and
 * time strings, plus a primary channel and a list of channel options.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Only id, title and the two team names have no default, so decoding fails without them; any other
 * absent field takes its default, so status becomes "live" and channelOptions an empty list.
 */
@Serializable
data class LiveSportsEventDto(
    val id: Int,
    val channelId: Int? = null,
    val channelName: String? = null,
    val channelQuality: String? = null,
    val channelPlaybackAvailable: Boolean = false,
    val channelOptions: List<LiveSportsChannelDto> = emptyList(),
    val title: String,
    val homeTeamName: String,
    val awayTeamName: String,
    val homeTeamFlagUrl: String? = null,
    val awayTeamFlagUrl: String? = null,
    val details: String? = null,
    val status: String = "live",
    val startsAt: String? = null,
    val endsAt: String? = null,
    val expiresAt: String? = null,
    val sortOrder: Int = 0,
    val isEnded: Boolean = false
)
