/*
 * Serializable request holding a content id and an optional installation id that defaults to null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchStartRequestDto(
    val contentId: Int,
    val installationId: String? = null
)
