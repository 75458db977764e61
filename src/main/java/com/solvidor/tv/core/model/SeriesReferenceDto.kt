/*
 * Carries an id, slug and title, with a generated kotlinx serializer.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SeriesReferenceDto(
    val id: Int,
    val slug: String,
    val title: String,
)
