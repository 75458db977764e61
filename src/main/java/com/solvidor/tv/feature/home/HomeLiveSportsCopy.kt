package com.solvidor.tv.feature.home

/**
 * Private to this file; groups the badge, title, subtitle and action text.
 */
private data class HomeLiveSportsCopy(val badge: String, val title: String, val subtitle: String, val action: String)
