/*
 * Holds one installation's notification mode for one series content item, in a form
 * kotlinx.serialization can encode and decode.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileSeriesNotificationPreferenceDto(
    val installationId: String,
    val seriesContentItemId: Int,
    val mode: String,
)
