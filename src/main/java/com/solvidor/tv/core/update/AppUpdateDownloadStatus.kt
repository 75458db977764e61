/*
 * Represents an update download's state as a closed set: idle, running, succeeded with a Uri, or
 * failed.
 */
package com.solvidor.tv.core.update

import android.net.Uri

sealed interface AppUpdateDownloadStatus {
    data object None : AppUpdateDownloadStatus
    data object Running : AppUpdateDownloadStatus
    /**
     * versionCode may be null even when the download succeeded.
     */
    data class Successful(val uri: Uri, val versionCode: Int?) : AppUpdateDownloadStatus
    data class Failed(val reason: String) : AppUpdateDownloadStatus
}
