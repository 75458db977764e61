/*
 * Serializable watch handoff request with the payload's four fields; installationId and
 * playerUserAgent default to null, so they may be omitted when constructing or decoding.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchHandoffRequestDto(
    val contractVersion: Int,
    val contentId: Int,
    val videoId: Int,
    val playbackMode: String,
    val installationId: String? = null,
    val playerUserAgent: String? = null
)
