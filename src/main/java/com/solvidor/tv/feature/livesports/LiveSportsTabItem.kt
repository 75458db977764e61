/*
 * Closed set of three tab variants that all carry a label; one adds a banner, one a category
 * string.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsBannerDto

/**
 * Sealed, so a when over the variants can be exhaustive without an else branch.
 */
sealed interface LiveSportsTabItem {
    val label: String

    data class Banner(
        override val label: String,
        val banner: LiveSportsBannerDto,
    ) : LiveSportsTabItem

    data class Category(
        override val label: String,
        val category: String,
    ) : LiveSportsTabItem

    data class Events(
        override val label: String,
    ) : LiveSportsTabItem
}
