/*
 * Serializable live sports banner; an omitted sortOrder decodes as 0 and an omitted status as
 * "active".
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LiveSportsBannerDto(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val sortOrder: Int = 0,
    val status: String = "active",
)
