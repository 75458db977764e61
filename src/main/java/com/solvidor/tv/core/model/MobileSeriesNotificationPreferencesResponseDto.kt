/*
 * Groups an installation's per-series notification preferences, and each item also carries its own
 * installationId field.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileSeriesNotificationPreferencesResponseDto(
    val installationId: String,
    val items: List<MobileSeriesNotificationPreferenceDto>,
)
