/*
 * Serializable details of a season with its episodes as content cards; a title or description
 * missing from input decodes as null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SeasonDetailDto(
    val id: Int,
    val seasonNumber: Int,
    val title: String? = null,
    val description: String? = null,
    val catalogStatus: String,
    val sortOrder: Int,
    val episodes: List<ContentCardDto>
)
