/*
 * Serializable response: source id and status are required, while httpStatus and reason become
 * null when absent.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyDirectSourceResponseDto(
    val sourceId: Int,
    val status: String,
    val httpStatus: Int? = null,
    val reason: String? = null,
)
