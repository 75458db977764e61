package com.solvidor.tv.feature.more

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.ui.AppStrings

import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the settings list needs, so the whole list can be handed over as one lazy list
 * content builder.
 */
internal class MoreSettingsListContentLambda(
    val strings: AppStrings,
    val onBack: () -> Unit,
    val selectedTab: MutableState<MoreSettingsTab>,
    val onOpenSearch: () -> Unit,
    val onOpenFavorites: () -> Unit,
    val onOpenHistory: () -> Unit,
    val otherScreens: List<Pair<String, () -> Unit>>,
    val onOpenAccount: () -> Unit,
    val notificationsRepository: NotificationsRepository,
    val scope: CoroutineScope,
    val notificationState: MutableState<NotificationPreferencesUiState>,
    val hiddenSections: Set<String>,
    val onToggleSection: (Set<String>) -> Unit,
    val catalogState: State<Result<BootstrapResponse>?>,
    val onSignOut: () -> Unit,
    val onRefresh: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Arguments are positional, so their order must match moreSettingsListContent exactly.
        moreSettingsListContent(strings, onBack, selectedTab, onOpenSearch, onOpenFavorites, onOpenHistory, otherScreens, onOpenAccount, notificationsRepository, scope, notificationState, hiddenSections, onToggleSection, catalogState, onSignOut, onRefresh, listScope)
    }
}
