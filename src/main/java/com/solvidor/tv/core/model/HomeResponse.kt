/*
 * Serializable home-screen payload whose optional banner, spotlight and two named rows may be
 * absent, while the row and section lists are required.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be missing from the input, but decoding fails if rows or sections
 * are missing.
 */
@Serializable
data class HomeResponse(
    val topBanner: AppHomeBannerDto? = null,
    val spotlight: ContentCardDto? = null,
    val heroRow: FeaturedRowDto? = null,
    val latestRow: FeaturedRowDto? = null,
    val rows: List<FeaturedRowDto>,
    val sections: List<TaxonomyItemDto>,
)
