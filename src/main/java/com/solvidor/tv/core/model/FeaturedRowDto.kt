/*
 * Holds one titled row of content cards, with placement, visibility, sort order and item-limit
 * values, for kotlinx.serialization.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Only description has a default, so decoding input that lacks any other field fails.
 */
@Serializable
data class FeaturedRowDto(
    val id: Int,
    val title: String,
    val slug: String,
    val description: String? = null,
    val placement: String,
    val visibility: String,
    val sortOrder: Int,
    val maxItems: Int,
    val items: List<ContentCardDto>,
)
