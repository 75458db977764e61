/*
 * Serializable reply to creating a content request, carrying its numeric id and status text.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateContentRequestResponseDto(
    val success: Boolean,
    val requestId: Int,
    val status: String,
)
