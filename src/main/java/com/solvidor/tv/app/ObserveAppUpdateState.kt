/*
 * Suspending entry point that performs one refresh of the app update state by delegating straight
 * to refreshAppUpdateState, with the same arguments in the same order.
 */
package com.solvidor.tv.app

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.ui.AppStrings

internal suspend fun observeAppUpdateState(
    container: AppContainer,
    strings: AppStrings,
    downloadId: MutableState<Long?>,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
) {
    // This returns only after refreshAppUpdateState finishes, and nothing is repeated here.
    refreshAppUpdateState(
        container,
        strings,
        downloadId,
        showDialog,
        pendingUpdate,
        readyToInstall,
        failureMessage,
    )
}
