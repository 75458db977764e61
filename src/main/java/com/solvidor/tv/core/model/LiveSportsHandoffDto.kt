/*
 * Serializable handoff payload: a channel, its playback mode, and a token whose expiry stays a
 * plain string.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LiveSportsHandoffDto(
    val contractVersion: Int,
    val playbackMode: String,
    val channel: LiveSportsChannelDto,
    val handoffToken: String,
    val expiresAt: String,
)
