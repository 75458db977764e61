/*
 * Serializable notification settings for one installation: an overall flag, per-content flags and
 * a permission string.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationPreferencesDto(
    val installationId: String,
    val allowAll: Boolean,
    val allowMovies: Boolean,
    val allowSeriesEpisodes: Boolean,
    val notificationPermission: String,
)
