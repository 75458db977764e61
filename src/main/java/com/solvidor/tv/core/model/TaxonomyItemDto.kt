/*
 * Carries id, name and slug; sortOrder and count are optional when decoding and become null if
 * missing.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxonomyItemDto(
    val id: Int,
    val name: String,
    val slug: String,
    val sortOrder: Int? = null,
    val count: Int? = null,
)
