package com.solvidor.tv.feature.home

/**
 * Groups the badge, title, subtitle and action text of the live sports card.
 */
internal data class HomeLiveSportsCopy(val badge: String, val title: String, val subtitle: String, val action: String)
