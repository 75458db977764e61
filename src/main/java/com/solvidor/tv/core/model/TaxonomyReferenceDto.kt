/*
 * Serializable record pairing a numeric id with a name and slug.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxonomyReferenceDto(
    val id: Int,
    val name: String,
    val slug: String
)
