/*
 * Serializable request naming a channel by id; installationId defaults to null, so input may omit
 * it.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LiveSportsHandoffRequestDto(
    val channelId: Int,
    val installationId: String? = null,
)
