/*
 * Holds one subtitle track's id, URL, label, format and MIME type in a serializable form.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing language becomes null and a missing isDefault becomes false; every
 * other field is required.
 */
@Serializable
data class ExternalPlayerSubtitleDto(
    val id: String,
    val url: String,
    val label: String,
    val language: String? = null,
    val format: String,
    val mimeType: String,
    val isDefault: Boolean = false,
)
