/*
 * Serializable payload of content cards and counts; absent fields decode as empty or zero.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FollowUpsResponse(
    val items: List<ContentCardDto> = emptyList(),
    val total: Int = 0,
    val followedSeriesCount: Int = 0,
)
