/*
 * Listens for DownloadManager completion broadcasts and passes on only the one for the tracked app
 * update download. That one goes to handleAppUpdateDownloadStatus, along with the shared dialog,
 * pending-update, ready-to-install and failure states.
 */
package com.solvidor.tv.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.ui.AppStrings

internal class AppUpdateDownloadReceiver(
    private val container: AppContainer,
    private val downloadId: MutableState<Long?>,
    private val strings: AppStrings,
    private val showDialog: MutableState<Boolean>,
    private val pendingUpdate: MutableState<MobileAppUpdateDto?>,
    private val readyToInstall: MutableState<ReadyToInstallState?>,
    private val failureMessage: MutableState<String?>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // The in-memory id is preferred, and when it is null the repository's stored pending id is
        // used instead.
        val trackedId = downloadId.value ?: container.appUpdateRepository.getPendingDownloadId()
        // Example: a missing extra gives -1 and is dropped. A completedId of 42 with a tracked id
        // of 42 is handled, while 42 against null or 17 is ignored.
        if (completedId > 0L && trackedId != null && completedId == trackedId) {
            handleAppUpdateDownloadStatus(
                container,
                strings,
                downloadId,
                showDialog,
                pendingUpdate,
                readyToInstall,
                failureMessage,
            )
        }
    }
}
