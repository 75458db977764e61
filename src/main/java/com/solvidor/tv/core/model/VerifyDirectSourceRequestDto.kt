/*
 * Serializable request body holding one required integer source id.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyDirectSourceRequestDto(
    val sourceId: Int,
)
