/*
 * Carries catalog filter choices; only contentType and search are required, the rest default to
 * null or empty.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * By default kotlinx.serialization leaves out properties still at their default values when
 * encoding.
 */
@Serializable
data class CatalogFiltersDto(
    val contentType: String,
    val search: String,
    val sectionSlug: String? = null,
    val genreSlug: String? = null,
    val tagSlug: String? = null,
    val contentRatings: List<String> = emptyList(),
)
