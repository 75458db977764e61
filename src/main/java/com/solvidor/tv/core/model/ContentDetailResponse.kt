/*
 * Serializable wrapper that holds exactly one ContentDetailDto in its content field.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentDetailResponse(
    val content: ContentDetailDto
)
