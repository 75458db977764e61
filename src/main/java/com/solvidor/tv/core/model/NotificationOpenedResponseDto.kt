/*
 * Serializable success flag and both IDs; a missing openedAt decodes as null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationOpenedResponseDto(
    val success: Boolean,
    val installationId: String,
    val eventId: Int,
    val openedAt: String? = null,
)
