/*
 * Serializable response that pairs an installation ID with a list of support request items.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileSupportRequestsResponseDto(
    val installationId: String,
    val items: List<MobileSupportRequestItemDto>
)
