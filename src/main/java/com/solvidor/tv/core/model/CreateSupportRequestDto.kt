/*
 * Serializable payload for a new support request, with optional contact details and an attachment.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Optional fields default to null, so callers may leave them out.
 */
@Serializable
data class CreateSupportRequestDto(
    val installationId: String,
    val category: String,
    val subject: String,
    val message: String,
    val contactName: String? = null,
    val contactInfo: String? = null,
    val attachment: CreateSupportAttachmentDto? = null
)
