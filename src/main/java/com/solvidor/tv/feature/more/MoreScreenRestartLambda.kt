package com.solvidor.tv.feature.more

import androidx.compose.runtime.Composer

import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.notifications.NotificationsRepository

/**
 * Keeps the screen's arguments and its captured changed, changed1 and default flags for later
 * calls.
 */
class MoreScreenRestartLambda(
    val catalogRepository: CatalogRepository,
    val notificationsRepository: NotificationsRepository,
    val onBack: () -> Unit,
    val onOpenSearch: () -> Unit,
    val onOpenFavorites: () -> Unit,
    val onOpenHistory: () -> Unit,
    val otherScreens: List<Pair<String, () -> Unit>>,
    val onOpenAccount: () -> Unit,
    val onSignOut: () -> Unit,
    val hiddenSections: Set<String>,
    val onToggleSection: (Set<String>) -> Unit,
    val onRefresh: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val default: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // Only composer and force come from each call; all other values stay as captured.
        moreScreenRestart(catalogRepository, notificationsRepository, onBack, onOpenSearch, onOpenFavorites, onOpenHistory, otherScreens, onOpenAccount, onSignOut, hiddenSections, onToggleSection, onRefresh, changed, changed1, default, composer, force)
    }
}
