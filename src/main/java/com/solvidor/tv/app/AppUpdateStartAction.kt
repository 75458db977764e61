/*
 * Binds one update to the shared update states, so that starting its download can be passed as a
 * plain no-argument callback.
 */
package com.solvidor.tv.app

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.ui.AppStrings

internal class AppUpdateStartAction(
    private val container: AppContainer,
    private val downloadId: MutableState<Long?>,
    private val update: MobileAppUpdateDto,
    private val showDialog: MutableState<Boolean>,
    private val pendingUpdate: MutableState<MobileAppUpdateDto?>,
    private val readyToInstall: MutableState<ReadyToInstallState?>,
    private val strings: AppStrings,
    private val failureMessage: MutableState<String?>,
) : () -> Unit {
    /**
     * Every invocation uses the same update object, because it is fixed at construction.
     */
    override fun invoke() = startAppUpdate(
        container,
        downloadId,
        update,
        showDialog,
        pendingUpdate,
        readyToInstall,
        strings,
        failureMessage,
    )
}
