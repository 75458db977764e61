/*
 * Turns persistNotificationState into a single-argument callback. The scope, shared state holder,
 * repository and strings are bound once, and each call passes the requested preferences through as
 * next.
 */
package com.solvidor.tv.feature.more

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.ui.AppStrings

import kotlinx.coroutines.CoroutineScope

internal class PersistNotificationStateAction(
    private val scope: CoroutineScope,
    private val notificationState: MutableState<NotificationPreferencesUiState>,
    private val notificationsRepository: NotificationsRepository,
    private val strings: AppStrings,
) : (NotificationPreferencesUiState) -> Unit {
    /**
     * Named arguments keep value bound to next even if persistNotificationState's parameter order
     * changes.
     */
    override fun invoke(value: NotificationPreferencesUiState) {
        persistNotificationState(
            scope = scope,
            notificationState = notificationState,
            notificationsRepository = notificationsRepository,
            strings = strings,
            next = value,
        )
    }
}
