/*
 * Suspends until the notifications repository finishes syncing the current installation.
 */
package com.solvidor.tv.app

import com.solvidor.tv.core.data.AppContainer

internal suspend fun syncCurrentInstallation(container: AppContainer) {
    container.notificationsRepository.syncCurrentInstallation()
}
