/*
 * Serializable support attachment that carries file bytes as base64 text; the file name may be
 * left null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateSupportAttachmentDto(
    val type: String,
    val fileName: String? = null,
    val mimeType: String,
    val base64Data: String,
)
