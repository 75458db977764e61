/*
 * Describes the startup payload decoded with kotlinx.serialization: app info plus taxonomy lists.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * The ratings and category lists default to empty, so those keys may be absent; the other fields
 * are required when decoding.
 */
@Serializable
data class BootstrapResponse(
    val app: AppInfoDto,
    val sections: List<TaxonomyItemDto>,
    val genres: List<TaxonomyItemDto>,
    val tags: List<TaxonomyItemDto>,
    val contentRatings: List<String> = emptyList(),
    val seriesCategories: List<TaxonomyItemDto> = emptyList(),
    val movieCategories: List<TaxonomyItemDto> = emptyList(),
)
