/*
 * Bundles every callback, state holder and dependency the settings list needs into one function
 * object that a LazyListScope builder can call. Each call forwards the bound values to
 * moreSettingsListContent in constructor order, with the receiving LazyListScope appended last.
 * Holding them in fields lets one instance serve repeated list builds without re-passing
 * arguments.
 */
package com.solvidor.tv.feature.more

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.ui.AppStrings

import kotlinx.coroutines.CoroutineScope

/**
 * selectedTab and notificationState keep the caller's MutableState objects, so writes through them
 * reach the state the caller reads; catalogState is only readable here.
 */
internal class MoreSettingsListContent(
    val strings: AppStrings,
    val onBack: () -> Unit,
    val selectedTab: MutableState<MoreSettingsTab>,
    val onOpenSearch: () -> Unit,
    val onOpenFavorites: () -> Unit,
    val onOpenFollowUps: () -> Unit,
    val otherScreens: List<Pair<String, () -> Unit>>,
    val onOpenSupport: () -> Unit,
    val notificationsRepository: NotificationsRepository,
    val scope: CoroutineScope,
    val notificationState: MutableState<NotificationPreferencesUiState>,
    val selectedContentRatings: Set<String>,
    val onSelectedContentRatingsChange: (Set<String>) -> Unit,
    val catalogState: State<Result<BootstrapResponse>?>,
    val onOpenContentRequests: () -> Unit,
    val onRefresh: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Arguments are positional, so their order must stay matched to moreSettingsListContent's
        // parameters.
        moreSettingsListContent(strings, onBack, selectedTab, onOpenSearch, onOpenFavorites, onOpenFollowUps, otherScreens, onOpenSupport, notificationsRepository, scope, notificationState, selectedContentRatings, onSelectedContentRatingsChange, catalogState, onOpenContentRequests, onRefresh, listScope)
    }
}
