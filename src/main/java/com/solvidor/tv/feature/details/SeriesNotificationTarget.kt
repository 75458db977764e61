package com.solvidor.tv.feature.details

/**
 * Pairs a series id with its title.
 */
internal data class SeriesNotificationTarget(
    val seriesId: Int,
    val title: String,
)
