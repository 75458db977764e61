/*
 * Serializable notifications payload for one installation, with an unread count next to its item
 * list.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationsResponseDto(
    val installationId: String,
    val unreadCount: Int,
    val items: List<MobileNotificationItemDto>,
)
