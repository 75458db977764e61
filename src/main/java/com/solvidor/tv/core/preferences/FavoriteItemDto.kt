/*
 * Serializable record of one favorite entry.
 */
package com.solvidor.tv.core.preferences

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, slug, type, title and addedAt; omitted nullable fields become null.
 */
@Serializable
data class FavoriteItemDto(
    val id: Int,
    val slug: String,
    val type: String,
    val title: String,
    val subtitle: String? = null,
    val posterUrl: String? = null,
    val bannerUrl: String? = null,
    val sectionName: String? = null,
    val productionYear: Int? = null,
    val addedAt: Long
)
