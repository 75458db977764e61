package com.solvidor.tv.app

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.ui.AppStrings

/**
 * Same forwarding shape as AppLifecycleEffect, but keyed on a Context and without a
 * CoroutineScope. States are shared MutableState objects, so writes in downloadReceiverEffect reach
 * the caller.
 */
internal class DownloadReceiverEffect(
    private val context: Context,
    private val downloadId: MutableState<Long?>,
    private val container: AppContainer,
    private val showDialog: MutableState<Boolean>,
    private val strings: AppStrings,
    private val pendingUpdate: MutableState<MobileAppUpdateDto?>,
    private val readyToInstall: MutableState<ReadyToInstallState?>,
    private val failureMessage: MutableState<String?>,
    private val refreshTrigger: MutableState<Int>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult = downloadReceiverEffect(
        context,
        downloadId,
        container,
        showDialog,
        strings,
        pendingUpdate,
        readyToInstall,
        failureMessage,
        refreshTrigger,
        effectScope,
    )
}
