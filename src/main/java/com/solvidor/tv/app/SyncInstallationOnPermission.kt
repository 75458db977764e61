/*
 * Suspends until the container's notifications repository syncs the current installation.
 */
package com.solvidor.tv.app

import com.solvidor.tv.core.data.AppContainer

suspend fun syncInstallationOnPermission(container: AppContainer) {
    container.notificationsRepository.syncCurrentInstallation()
}
