/*
 * Holds one decoded page of catalog items with its paging counters, the filters and the section,
 * genre and tag lists.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Only contentRatings has a default, so it alone may be missing from the payload; each other field
 * must be present for decoding to succeed.
 */
@Serializable
data class CatalogPageResponse(
    val items: List<ContentCardDto>,
    val total: Int,
    val page: Int,
    val limit: Int,
    val hasMore: Boolean,
    val filters: CatalogFiltersDto,
    val sections: List<TaxonomyItemDto>,
    val genres: List<TaxonomyItemDto>,
    val tags: List<TaxonomyItemDto>,
    val contentRatings: List<String> = emptyList(),
)
