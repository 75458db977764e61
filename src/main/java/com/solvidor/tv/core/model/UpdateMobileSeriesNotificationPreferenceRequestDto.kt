/*
 * Serializable request body carrying an installation id and a mode string, both required.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMobileSeriesNotificationPreferenceRequestDto(
    val installationId: String,
    val mode: String,
)
