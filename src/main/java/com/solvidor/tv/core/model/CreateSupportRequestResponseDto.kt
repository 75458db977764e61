/*
 * Serializable reply pairing a success flag with the returned support request item.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateSupportRequestResponseDto(
    val success: Boolean,
    val request: MobileSupportRequestItemDto
)
