/*
 * Adapts the repository's system notification settings call into a no-argument callback.
 */
package com.solvidor.tv.feature.more

import com.solvidor.tv.core.notifications.NotificationsRepository

internal class OpenSystemNotificationSettings(
    private val notificationsRepository: NotificationsRepository,
) : () -> Unit {
    override fun invoke() {
        notificationsRepository.openSystemNotificationSettings()
    }
}
