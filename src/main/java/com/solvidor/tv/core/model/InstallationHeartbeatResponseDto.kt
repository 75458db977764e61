/*
 * Carries the decoded reply to an installation heartbeat as plain serializable data.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding needs only success; any other missing key is set to null instead of failing.
 */
@Serializable
data class InstallationHeartbeatResponseDto(
    val success: Boolean,
    val installationId: String? = null,
    val lastSeenAt: String? = null,
    val appVersionChanged: Boolean? = null,
    val appBuildChanged: Boolean? = null,
)
