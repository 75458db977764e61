/*
 * Serializable watch handoff payload: contract version, content and video ids, and playback mode.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchHandoffDto(
    val contractVersion: Int,
    val contentId: Int,
    val videoId: Int,
    val playbackMode: String
)
