/*
 * Serializable data with a required installationId and four optional strings that default to null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without the null-defaulted fields; default Json settings leave them out
 * when encoding.
 */
@Serializable
data class InstallationHeartbeatRequestDto(
    val installationId: String,
    val appVersion: String? = null,
    val appBuild: String? = null,
    val deviceLocale: String? = null,
    val notificationPermission: String? = null
)
