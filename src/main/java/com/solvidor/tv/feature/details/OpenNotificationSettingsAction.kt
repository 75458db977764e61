/*
 * Wraps the request to open the system notification settings as a no-argument callback object.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.notifications.NotificationsRepository

internal class OpenNotificationSettingsAction(
    private val repository: NotificationsRepository,
) : () -> Unit {
    override fun invoke() {
        repository.openSystemNotificationSettings()
    }
}
