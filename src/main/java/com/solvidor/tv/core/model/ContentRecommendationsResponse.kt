/*
 * Decodes a recommendations payload; when rows is absent, it defaults to an empty list.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentRecommendationsResponse(
    val rows: List<ContentRecommendationRowDto> = emptyList()
)
