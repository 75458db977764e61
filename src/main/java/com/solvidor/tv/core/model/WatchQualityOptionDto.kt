/*
 * Holds one serializable video quality choice, which can nest further choices of the same type in
 * childQualities.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding and then take those values, such as kind
 * becoming "telegram".
 */
@Serializable
data class WatchQualityOptionDto(
    val id: String,
    val label: String,
    val videoId: Int,
    val isDefault: Boolean = false,
    val isSelected: Boolean = false,
    val mediaUrl: String? = null,
    val sourceId: Int? = null,
    val kind: String = "telegram",
    val providerKey: String? = null,
    val childQualities: List<WatchQualityOptionDto> = emptyList(),
)
