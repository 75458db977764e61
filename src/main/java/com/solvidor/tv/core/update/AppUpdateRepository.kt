/*
 * Checks a backend for a newer app build, downloads its APK through the system DownloadManager and
 * hands the file to a package installer. All update state lives in one private SharedPreferences
 * file: the pending download id and its version code, a dismissed version code, and the version
 * for which the installer was last opened. enqueueUpdate writes the pending pair,
 * inspectPendingDownload reads it back to report progress, and openDownloadedUpdate launches the
 * install for a Successful result. getAvailableUpdate and inspectPendingDownload both start with
 * markUpdateInstalledIfCurrentMatchesPending, so pending state is dropped once the running build
 * has reached the downloaded version.
 */
package com.solvidor.tv.core.update

import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService
import java.io.File

/**
 * The injected lambdas replace the API factory and the backend lookup, and the base URL is
 * resolved again on every update check.
 */
class AppUpdateRepository(
    private val context: Context,
    private val serviceFactory: (String) -> MobileApiService = MobileApiFactory::create,
    private val backendResolver: () -> String = { BackendEnvironment.resolve().baseUrl },
) {
    // Holds every key named in the companion object, so each method below reads and writes the
    // same shared state.
    private val preferences = context.getSharedPreferences("al_bajali_tv_app_updates", Context.MODE_PRIVATE)
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    // Returns the response only when it is marked available and its code exceeds
    // INSTALLED_VERSION_CODE: 1104 is returned, while 1103 or lower gives null. A null version
    // code returns null before the dismissed version is cleaned up, and exceptions from the
    // network call are not caught here.
    suspend fun getAvailableUpdate(): MobileAppUpdateDto? {
        markUpdateInstalledIfCurrentMatchesPending()
        val response = resolveApi().getAppUpdate()
        val latestVersionCode = response.latestVersionCode ?: return null
        if (response.available && latestVersionCode > INSTALLED_VERSION_CODE) {
            return response
        }
        clearDismissedVersionIfOutdated()
        return null
    }

    // An update already downloading or downloaded for this same newer version never prompts, even
    // when forced. Otherwise forced updates prompt, and others prompt unless this exact code was
    // dismissed: with 1104 dismissed, 1104 gives false and 1105 gives true.
    fun shouldPrompt(update: MobileAppUpdateDto): Boolean {
        val latestVersionCode = update.latestVersionCode ?: return false
        if (hasPendingUpdateForVersion(latestVersionCode)) {
            return false
        }
        return update.forceUpdate || latestVersionCode != getDismissedVersionCode()
    }

    fun dismissVersion(versionCode: Int) {
        preferences.edit().putInt(KEY_DISMISSED_VERSION_CODE, versionCode).apply()
    }

    // Dismissed codes 1..1103 name builds no newer than the running one, so they are removed; the
    // -1 default and any newer code such as 1104 are kept.
    fun clearDismissedVersionIfOutdated() {
        val dismissedVersionCode = getDismissedVersionCode()
        if (dismissedVersionCode in 1..INSTALLED_VERSION_CODE) {
            preferences.edit().remove(KEY_DISMISSED_VERSION_CODE).apply()
        }
    }

    fun canInstallPackageUpdates(): Boolean {
        return context.packageManager.canRequestPackageInstalls()
    }

    // Returns true and clears pending state once the running build is at or past the pending
    // version. For example, pending 1103 is cleared, while pending 1104 is kept and gives false,
    // as does having no pending download.
    fun markUpdateInstalledIfCurrentMatchesPending(): Boolean {
        val pendingVersionCode = getPendingDownloadVersionCode()
        if (pendingVersionCode == null || INSTALLED_VERSION_CODE < pendingVersionCode) {
            return false
        }

        clearPendingDownload()
        clearDismissedVersionIfOutdated()
        return true
    }

    // True only when the pending version is still newer than the running build and equals
    // versionCode.
    fun hasPendingUpdateForVersion(versionCode: Int): Boolean {
        val pendingVersionCode = getPendingDownloadVersionCode()
        return pendingVersionCode != null &&
            INSTALLED_VERSION_CODE < pendingVersionCode &&
            pendingVersionCode == versionCode
    }

    // Because the default is -1, every positive version prompts until markInstallerPrompted stores
    // it; clearPendingDownload removes the key again.
    fun shouldPromptInstaller(versionCode: Int): Boolean {
        return preferences.getInt(KEY_INSTALLER_PROMPTED_VERSION_CODE, -1) != versionCode
    }

    fun markInstallerPrompted(versionCode: Int) {
        preferences
            .edit()
            .putInt(KEY_INSTALLER_PROMPTED_VERSION_CODE, versionCode)
            .apply()
    }

    fun openInstallPermissionSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure to start the settings screen is swallowed, so callers get no signal either
        // way.
        runCatching {
            context.startActivity(intent)
        }
    }

    // Throws IllegalStateException when the version code is null and IllegalArgumentException when
    // the trimmed URL is blank, before anything is enqueued. The new id and version replace any
    // earlier pending pair.
    fun enqueueUpdate(update: MobileAppUpdateDto): Long {
        val latestVersionCode = checkNotNull(update.latestVersionCode) { "Latest version code is missing" }
        val apkUrl = update.apkUrl?.trim().orEmpty()
        require(apkUrl.isNotBlank()) { "APK URL is missing" }

        clearDismissedVersionIfOutdated()

        val request = DownloadManager.Request(Uri.parse(apkUrl))
            .setTitle("Al Jabali TV ${update.latestVersionName ?: latestVersionCode}")
            .setDescription("Downloading the latest app update")
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .setMimeType(APK_MIME_TYPE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                buildDownloadFileName(update),
            )

        // The id and version are saved in one edit so that inspectPendingDownload can report the
        // version alongside the id.
        val downloadId = downloadManager.enqueue(request)
        preferences.edit()
            .putLong(KEY_PENDING_DOWNLOAD_ID, downloadId)
            .putInt(KEY_PENDING_DOWNLOAD_VERSION_CODE, latestVersionCode)
            .apply()
        return downloadId
    }

    fun getPendingDownloadId(): Long? {
        // Ids of zero or below, including the -1 default, are treated as no pending download.
        return preferences.getLong(KEY_PENDING_DOWNLOAD_ID, -1L).takeIf { it > 0L }
    }

    // A null cursor or a missing row, which happens when the download no longer exists, clears
    // pending state and returns None. A successful download keeps its pending state so it can be
    // reported again on the next call, while a failed one clears it.
    fun inspectPendingDownload(): AppUpdateDownloadStatus {
        markUpdateInstalledIfCurrentMatchesPending()
        val downloadId = getPendingDownloadId() ?: return AppUpdateDownloadStatus.None
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query) ?: run {
            clearPendingDownload()
            return AppUpdateDownloadStatus.None
        }

        cursor.use {
            if (!it.moveToFirst()) {
                clearPendingDownload()
                return AppUpdateDownloadStatus.None
            }

            // A missing status column yields 0, which matches no status and falls to None without
            // clearing anything.
            return when (it.getIntValue(DownloadManager.COLUMN_STATUS)) {
                DownloadManager.STATUS_PENDING,
                DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_RUNNING,
                -> AppUpdateDownloadStatus.Running

                DownloadManager.STATUS_SUCCESSFUL -> {
                    // A success whose file cannot be resolved is treated as a failure and its
                    // pending state is discarded.
                    val downloadedUri = resolveDownloadedUri(downloadId, it)
                    if (downloadedUri != null) {
                        AppUpdateDownloadStatus.Successful(
                            uri = downloadedUri,
                            versionCode = getPendingDownloadVersionCode(),
                        )
                    } else {
                        clearPendingDownload()
                        AppUpdateDownloadStatus.Failed("Downloaded APK file was not found.")
                    }
                }

                DownloadManager.STATUS_FAILED -> {
                    val reason = resolveFailureReason(it)
                    clearPendingDownload()
                    AppUpdateDownloadStatus.Failed(reason)
                }

                else -> AppUpdateDownloadStatus.None
            }
        }
    }

    // The installer is resolved explicitly and given read access to the URI, since a content URI
    // cannot be read without a grant; the ClipData lets the intent's grant flag apply as well. If
    // starting ACTION_INSTALL_PACKAGE throws, an ACTION_VIEW intent with the APK MIME type is
    // tried, and false is returned only if both attempts throw.
    fun openDownloadedUpdate(uri: Uri): Boolean {
        val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            data = uri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            clipData = ClipData.newRawUri("al_bajali_tv_update", uri)
        }
        val installerPackageName = resolveInstallerPackage(installIntent)

        if (!installerPackageName.isNullOrBlank()) {
            installIntent.`package` = installerPackageName
            runCatching {
                context.grantUriPermission(installerPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        return runCatching {
            context.startActivity(installIntent)
        }.recoverCatching {
            val fallbackIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, APK_MIME_TYPE)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                clipData = ClipData.newRawUri("al_bajali_tv_update", uri)
                if (!installerPackageName.isNullOrBlank()) {
                    `package` = installerPackageName
                }
            }
            context.startActivity(fallbackIntent)
        }.isSuccess
    }

    // A new service is built on each call, so backend changes take effect on the next check.
    private fun resolveApi(): MobileApiService {
        return serviceFactory(backendResolver())
    }

    private fun getDismissedVersionCode(): Int {
        return preferences.getInt(KEY_DISMISSED_VERSION_CODE, -1)
    }

    private fun getPendingDownloadVersionCode(): Int? {
        // Non-positive stored values, including the -1 default, map to null.
        return preferences.getInt(KEY_PENDING_DOWNLOAD_VERSION_CODE, -1).takeIf { it > 0 }
    }

    // Prefers the default handler for the intent, then the first matching activity from a system
    // app, then the first match of any kind, and returns null when nothing matches.
    private fun resolveInstallerPackage(intent: Intent): String? {
        val packageManager = context.packageManager
        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.packageName
            ?.takeIf { it.isNotBlank() }
            ?.also { return it }

        val installers = queryInstallActivities(intent, packageManager)
        installers.firstOrNull {
            val applicationInfo = it.activityInfo?.applicationInfo ?: return@firstOrNull false
            (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        }?.activityInfo
            ?.packageName
            ?.also { return it }

        return installers.firstOrNull()?.activityInfo?.packageName
    }

    // The installer-prompted key is removed too, so a later download of the same version can open
    // the installer again.
    private fun clearPendingDownload() {
        preferences.edit()
            .remove(KEY_PENDING_DOWNLOAD_ID)
            .remove(KEY_PENDING_DOWNLOAD_VERSION_CODE)
            .remove(KEY_INSTALLER_PROMPTED_VERSION_CODE)
            .apply()
    }

    // Prefers DownloadManager's own content URI. Failing that, it turns COLUMN_LOCAL_URI into a
    // file path and wraps that file in a FileProvider URI under the authority
    // "<packageName>.fileprovider", returning null if the column is missing or the file is gone.
    private fun resolveDownloadedUri(downloadId: Long, cursor: Cursor): Uri? {
        downloadManager.getUriForDownloadedFile(downloadId)?.let { return it }

        val localUri = cursor.getStringValue(DownloadManager.COLUMN_LOCAL_URI) ?: return null
        val path = Uri.parse(localUri).path ?: return null
        val apkFile = File(path)
        if (!apkFile.exists()) {
            return null
        }

        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile,
        )
    }

    // A missing reason column reads as 0 and, like any code not listed here, gets the generic
    // message.
    private fun resolveFailureReason(cursor: Cursor): String {
        return when (cursor.getIntValue(DownloadManager.COLUMN_REASON)) {
            DownloadManager.ERROR_CANNOT_RESUME ->
                "The update download could not resume. Try again."

            DownloadManager.ERROR_DEVICE_NOT_FOUND ->
                "A suitable storage location was not found for the update package."

            DownloadManager.ERROR_FILE_ALREADY_EXISTS ->
                "The update package already exists. Try downloading it again."

            DownloadManager.ERROR_FILE_ERROR ->
                "Android could not write the update package to storage."

            DownloadManager.ERROR_HTTP_DATA_ERROR ->
                "The server returned an invalid response while downloading the update."

            DownloadManager.ERROR_INSUFFICIENT_SPACE ->
                "There is not enough space available to download the update."

            DownloadManager.ERROR_TOO_MANY_REDIRECTS ->
                "The update link redirected too many times."

            DownloadManager.ERROR_UNHANDLED_HTTP_CODE ->
                "The update server returned an unsupported HTTP response."

            DownloadManager.ERROR_UNKNOWN ->
                "Android could not complete the update download."

            else -> "The update download failed. Try again."
        }
    }

    // Runs of disallowed characters collapse to one dash, and dashes at either end are dropped, so
    // " 2.4 beta " becomes "al-bajali-tv-2.4-beta.apk". A name like "!!!" becomes blank and falls
    // back to the code, giving "v1104".
    private fun buildDownloadFileName(update: MobileAppUpdateDto): String {
        val sanitizedVersion = update.latestVersionName
            ?.trim()
            ?.replace(Regex("[^A-Za-z0-9._-]+"), "-")
            ?.trim('-')
            ?.takeIf { it.isNotBlank() }
            ?: "v${update.latestVersionCode ?: INSTALLED_VERSION_CODE}"

        return "al-bajali-tv-$sanitizedVersion.apk"
    }

    companion object {
        // Version code of the running build; remote updates are compared against it.
        private const val INSTALLED_VERSION_CODE = 1103
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
        private const val KEY_PENDING_DOWNLOAD_ID = "pending_download_id"
        private const val KEY_PENDING_DOWNLOAD_VERSION_CODE = "pending_download_version_code"
        private const val KEY_DISMISSED_VERSION_CODE = "dismissed_version_code"
        private const val KEY_INSTALLER_PROMPTED_VERSION_CODE = "installer_prompted_version_code"
    }

    // Returns 0 instead of throwing when the column is absent.
    private fun Cursor.getIntValue(columnName: String): Int {
        val columnIndex = getColumnIndex(columnName)
        return if (columnIndex >= 0) getInt(columnIndex) else 0
    }

    // Returns null for both an absent column and an SQL NULL value.
    private fun Cursor.getStringValue(columnName: String): String? {
        val columnIndex = getColumnIndex(columnName)
        return if (columnIndex >= 0 && !isNull(columnIndex)) getString(columnIndex) else null
    }

    // API 33 and later use the ResolveInfoFlags overload, and older levels need the deprecated int
    // overload, which the suppression covers.
    @Suppress("DEPRECATION")
    private fun queryInstallActivities(
        intent: Intent,
        packageManager: PackageManager,
    ): List<ResolveInfo> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()),
            )
        } else {
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }
    }
}
