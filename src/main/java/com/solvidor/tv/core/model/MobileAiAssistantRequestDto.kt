/*
 * Serializable assistant request with a required query; mode, installationId and contentRatings
 * default to null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileAiAssistantRequestDto(
    val query: String,
    val mode: String? = null,
    val installationId: String? = null,
    val contentRatings: String? = null,
)
