/*
 * Saves a series notification mode through the repository and writes the outcome into the shared
 * UI state.
 */
package com.solvidor.tv.feature.details

import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.ui.AppStrings

internal suspend fun saveSeriesNotificationMode(
    repository: NotificationsRepository,
    target: SeriesNotificationTarget,
    mode: String,
    seriesNotification: MutableState<SeriesNotificationUiState>,
    strings: AppStrings,
) {
    // runCatching turns a thrown save error into the onFailure branch. On success, the state is
    // rebuilt from the mode the repository returns, with the other two arguments set to false.
    runCatching {
        repository.updateSeriesNotificationPreference(
            seriesId = target.seriesId,
            mode = mode,
        )
    }
        .onSuccess { preference ->
            seriesNotification.value = SeriesNotificationUiState(
                preference.mode,
                false,
                false,
            )
        }
        .onFailure {
            // The current mode is kept, saving is cleared and the localized save-error text is
            // set.
            seriesNotification.value = seriesNotification.value.copy(saving = false, error = strings.notificationPreferenceSaveError)
        }
}
