/*
 * Carries an installation's new FCM token, an optional old one, optional app and locale details,
 * and a required permission string.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null are optional, so kotlinx.serialization can decode input that lacks
 * them.
 */
@Serializable
data class PushTokenRefreshRequestDto(
    val installationId: String,
    val oldFcmToken: String? = null,
    val newFcmToken: String,
    val appVersion: String? = null,
    val appBuild: String? = null,
    val deviceLocale: String? = null,
    val notificationPermission: String,
)
