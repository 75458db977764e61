/*
 * Describes one push-notification installation as a serializable data payload.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be omitted; installationId, platform and notificationPermission
 * must always be given.
 */
@Serializable
data class PushInstallationRequestDto(
    val installationId: String,
    val fcmToken: String? = null,
    val platform: String,
    val appVersion: String? = null,
    val appBuild: String? = null,
    val deviceLocale: String? = null,
    val notificationPermission: String,
)
