/*
 * Serializable data holding an installation ID and an integer event ID.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationOpenedRequestDto(
    val installationId: String,
    val eventId: Int,
)
