/*
 * Serializable attachment record holding file metadata, a URL and a creation time; only fileName
 * may be omitted, and it defaults to null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileSupportAttachmentDto(
    val id: Int,
    val type: String,
    val fileName: String? = null,
    val mimeType: String,
    val fileSize: Int,
    val url: String,
    val createdAt: String
)
