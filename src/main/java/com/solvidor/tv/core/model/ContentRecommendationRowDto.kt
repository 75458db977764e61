/*
 * Serializable, titled row of content cards; a missing subtitle decodes as null and missing items
 * as an empty list.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentRecommendationRowDto(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val items: List<ContentCardDto> = emptyList()
)
