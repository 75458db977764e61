/*
 * Serializable short form of a season: id, number and an optional title.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SeasonReferenceDto(
    val id: Int,
    val number: Int,
    val title: String? = null
)
