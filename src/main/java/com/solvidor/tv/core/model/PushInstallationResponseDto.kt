/*
 * Kotlinx-serializable response record, where isActive and tokenUpdated become null when missing
 * from decoded input.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PushInstallationResponseDto(
    val success: Boolean,
    val installationId: String,
    val isActive: Boolean? = null,
    val tokenUpdated: Boolean? = null
)
