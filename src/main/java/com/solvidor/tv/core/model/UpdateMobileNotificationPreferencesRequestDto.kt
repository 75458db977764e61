/*
 * Serializable request body pairing an installation id with three boolean notification preference
 * flags.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMobileNotificationPreferencesRequestDto(
    val installationId: String,
    val allowAll: Boolean,
    val allowMovies: Boolean,
    val allowSeriesEpisodes: Boolean
)
