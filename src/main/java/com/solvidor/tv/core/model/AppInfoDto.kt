/*
 * Carries two name strings and two mode strings as one kotlinx-serializable value.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any is missing.
 */
@Serializable
data class AppInfoDto(
    val nameAr: String,
    val nameEn: String,
    val playbackMode: String,
    val watchMode: String
)
