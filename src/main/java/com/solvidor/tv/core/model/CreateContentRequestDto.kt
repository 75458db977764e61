/*
 * Serializable request body for creating content; details and contactInfo are optional and default
 * to null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateContentRequestDto(
    val installationId: String,
    val contentType: String,
    val title: String,
    val details: String? = null,
    val contactInfo: String? = null
)
