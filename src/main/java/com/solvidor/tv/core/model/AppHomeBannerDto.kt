/*
 * Holds one banner record as an immutable value that can be converted to and from serialized data.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, missing nullable fields become null, but id, adType, themeVariant and targetType
 * are required.
 */
@Serializable
data class AppHomeBannerDto(
    val id: Int,
    val adType: String,
    val badgeText: String? = null,
    val title: String? = null,
    val body: String? = null,
    val ctaLabel: String? = null,
    val imageUrl: String? = null,
    val themeVariant: String,
    val targetType: String,
    val targetValue: String? = null
)
