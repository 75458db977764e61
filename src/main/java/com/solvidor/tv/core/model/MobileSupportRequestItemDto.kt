/*
 * Holds one support request decoded with kotlinx.serialization, with contact, reply, linked
 * content and resolution fields optional and attachments defaulting to an empty list.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Input that lacks a defaulted key still decodes, but a missing id, category, status, subject,
 * message, createdAt or updatedAt makes decoding fail; timestamps stay unparsed strings.
 */
@Serializable
data class MobileSupportRequestItemDto(
    val id: Int,
    val category: String,
    val status: String,
    val subject: String,
    val message: String,
    val contactName: String? = null,
    val contactInfo: String? = null,
    val publicReply: String? = null,
    val contentItemId: Int? = null,
    val contentSlug: String? = null,
    val contentTitle: String? = null,
    val resolutionSourceUrl: String? = null,
    val resolutionType: String? = null,
    val resolutionMessage: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val resolvedAt: String? = null,
    val lastStatusChangedAt: String? = null,
    val attachments: List<MobileSupportAttachmentDto> = emptyList(),
)
