/*
 * Holds one quality option: label, video id, media URL, optional handoff token and
 * default/selected flags.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without handoffToken, isDefault or isSelected and fills in their
 * defaults.
 */
@Serializable
data class ExternalPlayerQualityDto(
    val id: String,
    val label: String,
    val videoId: Int,
    val mediaUrl: String,
    val handoffToken: String? = null,
    val isDefault: Boolean = false,
    val isSelected: Boolean = false,
)
