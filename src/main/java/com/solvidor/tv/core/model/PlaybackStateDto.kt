/*
 * Serializable record of whether playback is available, why, its mode, and optional origin-check
 * details.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent when decoding; other properties must be present or
 * decoding fails.
 */
@Serializable
data class PlaybackStateDto(
    val available: Boolean,
    val reason: String,
    val blocker: String? = null,
    val playbackMode: String,
    val browserPlayability: String,
    val originAvailable: Boolean? = null,
    val originVerifiedAt: String? = null,
    val originError: String? = null,
    val linkedVideoId: Int? = null
)
