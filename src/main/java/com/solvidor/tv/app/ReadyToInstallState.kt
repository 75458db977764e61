/*
 * Holds a Uri paired with a version code that may be null.
 */
package com.solvidor.tv.app

import android.net.Uri

internal data class ReadyToInstallState(
    val uri: Uri,
    val versionCode: Int?,
)
