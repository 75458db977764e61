/*
 * Holds one mobile notification record as a serializable data class, pairing its display text and
 * deeplink with optional linked-content details.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be absent when decoding; the other fields must be present.
 */
@Serializable
data class MobileNotificationItemDto(
    val logId: Int,
    val eventId: Int,
    val eventType: String,
    val title: String,
    val body: String,
    val deeplink: String,
    val contentId: Int? = null,
    val contentType: String? = null,
    val contentSlug: String? = null,
    val createdAt: String,
    val sentAt: String? = null,
)
