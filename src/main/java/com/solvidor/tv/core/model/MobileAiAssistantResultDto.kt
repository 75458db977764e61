/*
 * Holds one assistant result item for kotlinx.serialization, with display text, content type,
 * navigation route and optional images.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must appear in decoded JSON; omitted nullable fields become null.
 */
@Serializable
data class MobileAiAssistantResultDto(
    val id: Int,
    val title: String,
    val subtitle: String? = null,
    val content_type: String,
    val reason: String,
    val route: String,
    val slug: String,
    val posterUrl: String? = null,
    val bannerUrl: String? = null,
)
