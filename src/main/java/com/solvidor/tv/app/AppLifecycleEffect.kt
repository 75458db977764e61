/*
 * Packages the inputs of lifecycleEffect so they can be handed to a DisposableEffect as its effect
 * block. When Compose runs the effect, it supplies the DisposableEffectScope, which is passed on
 * as the last argument. The DisposableEffectResult from lifecycleEffect is returned unchanged, so
 * its dispose is what runs when the effect leaves composition.
 */
package com.solvidor.tv.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.ui.AppStrings

import kotlinx.coroutines.CoroutineScope

internal class AppLifecycleEffect(
    private val owner: LifecycleOwner,
    private val downloadId: MutableState<Long?>,
    private val container: AppContainer,
    private val scope: CoroutineScope,
    private val strings: AppStrings,
    private val showDialog: MutableState<Boolean>,
    private val pendingUpdate: MutableState<MobileAppUpdateDto?>,
    private val readyToInstall: MutableState<ReadyToInstallState?>,
    private val failureMessage: MutableState<String?>,
    private val refreshTrigger: MutableState<Int>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Each run delegates afresh, and nothing is cached between runs.
     */
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult = lifecycleEffect(
        owner,
        downloadId,
        container,
        scope,
        strings,
        showDialog,
        pendingUpdate,
        readyToInstall,
        failureMessage,
        refreshTrigger,
        effectScope,
    )
}
