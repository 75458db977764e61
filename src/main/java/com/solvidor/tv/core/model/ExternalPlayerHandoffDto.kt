/*
 * Holds, as a kotlinx-serializable record, the ids, playback mode, display text, media URL and
 * optional quality and subtitle lists for an external player.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing when decoding: they become null, or empty lists.
 */
@Serializable
data class ExternalPlayerHandoffDto(
    val contractVersion: Int,
    val contentId: Int,
    val videoId: Int,
    val playbackMode: String,
    val title: String,
    val subtitle: String? = null,
    val artworkUrl: String? = null,
    val mediaUrl: String,
    val handoffToken: String? = null,
    val availableQualities: List<ExternalPlayerQualityDto> = emptyList(),
    val subtitleTracks: List<ExternalPlayerSubtitleDto> = emptyList(),
)
