/*
 * Holds one live sports channel entry as a serializable data model.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, absent fields take the defaults shown here, while a missing id, name or category
 * makes decoding fail.
 */
@Serializable
data class LiveSportsChannelDto(
    val id: Int,
    val name: String,
    val logoUrl: String? = null,
    val category: String,
    val quality: String? = null,
    val expiresAt: String? = null,
    val sortOrder: Int = 0,
    val status: String = "active",
    val expired: Boolean = false,
    val playbackAvailable: Boolean = true,
    val unavailableReason: String? = null
)
