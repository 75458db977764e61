package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/** Live sports promo card shown on the home screen. */
@Serializable
data class LiveSportsHomeCardDto(
    val badge: String = "مباشر",
    val title: String = "المباريات المباشرة",
    val subtitle: String =
        "كأس العالم يقترب، تابع القنوات الرياضية والبث المباشر من مكان واحد.",
    val ctaLabel: String = "فتح المباريات",
)
