package com.solvidor.tv.feature.details

/**
 * Pairs a series id with its title; private to this file.
 */
private data class SeriesNotificationTarget(
    val seriesId: Int,
    val title: String,
)
