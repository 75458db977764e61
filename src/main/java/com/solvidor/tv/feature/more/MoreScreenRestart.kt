/*
 * Packs the More screen's arguments, together with the Int values changed, changed1 and default,
 * into an object that can be called again later with a Composer and an Int.
 */
package com.solvidor.tv.feature.more

import androidx.compose.runtime.Composer

import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.notifications.NotificationsRepository

/**
 * Holds the More screen's arguments and runs the screen's body with them on the given composer.
 */
class MoreScreenRestart(
    val catalogRepository: CatalogRepository,
    val notificationsRepository: NotificationsRepository,
    val onBack: () -> Unit,
    val onOpenSearch: () -> Unit,
    val onOpenFavorites: () -> Unit,
    val onOpenFollowUps: () -> Unit,
    val otherScreens: List<Pair<String, () -> Unit>>,
    val onOpenSupport: () -> Unit,
    val onOpenContentRequests: () -> Unit,
    val selectedContentRatings: Set<String>,
    val onSelectedContentRatingsChange: (Set<String>) -> Unit,
    val onRefresh: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val default: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // Every call forwards the same stored values in constructor order, followed by the
        // composer and force, so repeated calls all reuse the arguments captured at construction.
        moreScreenRestart(catalogRepository, notificationsRepository, onBack, onOpenSearch, onOpenFavorites, onOpenFollowUps, otherScreens, onOpenSupport, onOpenContentRequests, selectedContentRatings, onSelectedContentRatingsChange, onRefresh, changed, changed1, default, composer, force)
    }
}
