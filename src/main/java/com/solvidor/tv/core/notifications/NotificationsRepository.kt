package com.solvidor.tv.core.notifications

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.solvidor.tv.core.model.InstallationHeartbeatRequestDto
import com.solvidor.tv.core.model.MobileNotificationItemDto
import com.solvidor.tv.core.model.MobileNotificationPreferencesDto
import com.solvidor.tv.core.model.MobileSeriesNotificationPreferenceDto
import com.solvidor.tv.core.model.NotificationOpenedRequestDto
import com.solvidor.tv.core.model.PushInstallationRequestDto
import com.solvidor.tv.core.model.PushTokenRefreshRequestDto
import com.solvidor.tv.core.model.UpdateMobileNotificationPreferencesRequestDto
import com.solvidor.tv.core.model.UpdateMobileSeriesNotificationPreferenceRequestDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService
import com.google.firebase.messaging.FirebaseMessaging

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

import retrofit2.HttpException

class NotificationsRepository(
    private val context: Context,
    private val installationIdStore: InstallationIdStore,
    private val notificationInboxStore: NotificationInboxStore,
    private val serviceFactory: (String) -> MobileApiService = { baseUrl -> MobileApiFactory.create(baseUrl) },
    private val backendResolver: () -> String = { BackendEnvironment.resolve().baseUrl },
) {
    private val logTag = "NotificationsRepo"
    // Used only to render the debug log payload, which leaves out null fields.
    private val requestJson = Json { explicitNulls = false }

    fun areSystemNotificationsEnabled(): Boolean {
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // Below API 33 the app-level switch alone decides. From 33 on, POST_NOTIFICATIONS must
        // also be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return notificationsEnabled
        }
        val permissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        return notificationsEnabled && permissionGranted
    }

    fun openSystemNotificationSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A failure to start the settings screen, such as no activity handling the intent, is
        // ignored.
        runCatching {
            context.startActivity(intent)
        }
    }

    suspend fun syncCurrentInstallation(
        tokenOverride: String? = null,
    ) {
        // A blank override counts as absent and falls back to the stored token, which may itself
        // be null.
        val freshToken = tokenOverride?.takeIf { it.isNotBlank() } ?: installationIdStore.lastKnownFcmToken
        val locale = resolveDeviceLocale()

        // 1) Register with the override or last known token
        val request = PushInstallationRequestDto(
            installationId = installationIdStore.installationId,
            fcmToken = freshToken,
            platform = "android",
            appVersion = "1.0.6",
            appBuild = "1103",
            deviceLocale = locale,
            notificationPermission = resolveNotificationPermission(),
        )
        try {
            Log.d(
                logTag,
                "register payload=${requestJson.encodeToString(PushInstallationRequestDto.serializer(), request)}",
            )
            resolveApi().registerPushInstallation(request)
        } catch (error: Exception) {
            logHttpFailure("registerPushInstallation failed", error)
            throw error
        }
        // The stored token changes only after the backend accepted the registration, so a failed
        // call keeps the previous value for the next attempt. A blank token never overwrites it.
        if (!freshToken.isNullOrBlank()) {
            installationIdStore.lastKnownFcmToken = freshToken
        }

        // A caller-supplied token is taken as current, so the extra Firebase token lookup is
        // skipped.
        if (tokenOverride?.isNotBlank() == true) {
            return
        }

        // 2) Fetch the current FCM token and re-register if it changed
        val fetched = fetchFcmToken().getOrNull()
        // Registers a second time only when Firebase returns a non-blank token that differs from
        // the one just sent.
        if (!fetched.isNullOrBlank() && fetched != freshToken) {
            val updatedRequest = PushInstallationRequestDto(
                installationId = installationIdStore.installationId,
                fcmToken = fetched,
                platform = "android",
                appVersion = "1.0.6",
                appBuild = "1103",
                deviceLocale = locale,
                notificationPermission = resolveNotificationPermission(),
            )
            try {
                Log.d(
                    logTag,
                    "register token payload=${requestJson.encodeToString(PushInstallationRequestDto.serializer(), updatedRequest)}",
                )
                resolveApi().registerPushInstallation(updatedRequest)
            } catch (error: Exception) {
                logHttpFailure("registerPushInstallation with fetched token failed", error)
                throw error
            }
            installationIdStore.lastKnownFcmToken = fetched
        }
    }

    suspend fun refreshCurrentToken(newToken: String) {
        // Read before the request so the backend receives the token being replaced. It is
        // overwritten only after the refresh succeeds.
        val oldFcmToken = installationIdStore.lastKnownFcmToken
        val locale = resolveDeviceLocale()
        try {
            resolveApi().refreshPushToken(
                PushTokenRefreshRequestDto(
                    installationId = installationIdStore.installationId,
                    oldFcmToken = oldFcmToken,
                    newFcmToken = newToken,
                    appVersion = "1.0.6",
                    appBuild = "1103",
                    deviceLocale = locale,
                    notificationPermission = resolveNotificationPermission(),
                ),
            )
        } catch (error: Exception) {
            logHttpFailure("refreshPushToken failed", error)
            throw error
        }
        installationIdStore.lastKnownFcmToken = newToken
    }

    suspend fun sendHeartbeat() {
        val request = InstallationHeartbeatRequestDto(
            installationId = installationIdStore.installationId,
            appVersion = "1.0.6",
            appBuild = "1103",
            deviceLocale = resolveDeviceLocale(),
            notificationPermission = resolveNotificationPermission(),
        )
        try {
            resolveApi().recordInstallationHeartbeat(request)
        } catch (error: HttpException) {
            // Other HTTP errors are logged and swallowed, unlike most methods here, which rethrow
            // after logging.
            if (error.code() != 404) {
                logHttpFailure("recordInstallationHeartbeat failed", error)
                return
            }
            // The backend no longer knows this installation, so register it again
            Log.i(logTag, "Heartbeat: installation not registered, re-syncing")
            // A 404 means the backend has no record of this installation, so a full registration
            // is run instead; its failure is only logged, so heartbeat errors do not reach the
            // caller.
            runCatching { syncCurrentInstallation() }
                .onFailure { recoveryError ->
                    logHttpFailure("Heartbeat recovery sync failed", recoveryError as Exception)
                }
        } catch (error: Exception) {
            logHttpFailure("recordInstallationHeartbeat failed", error)
        }
    }

    suspend fun recordNotificationOpened(eventId: Int) {
        // The event is marked seen locally before the network call, so it drops out of
        // getUnreadNotifications even if reporting the open fails.
        notificationInboxStore.markSeen(eventId)
        try {
            resolveApi().recordNotificationOpened(
                NotificationOpenedRequestDto(
                    installationId = installationIdStore.installationId,
                    eventId = eventId,
                ),
            )
        } catch (error: Exception) {
            logHttpFailure("recordNotificationOpened failed", error)
            throw error
        }
    }

    suspend fun getUnreadNotifications(limit: Int = 30): List<MobileNotificationItemDto> {
        val response = try {
            resolveApi().getUnreadNotifications(
                installationId = installationIdStore.installationId,
                limit = limit,
            )
        } catch (error: Exception) {
            logHttpFailure("getUnreadNotifications failed", error)
            throw error
        }
        // Locally seen items are removed after the server applies the limit, so the result can
        // hold fewer than limit items.
        return response.items.filterNot { item -> notificationInboxStore.isSeen(item.eventId) }
    }

    suspend fun getNotificationPreferences(): MobileNotificationPreferencesDto {
        return try {
            resolveApi().getNotificationPreferences(
                installationId = installationIdStore.installationId,
            )
        } catch (error: Exception) {
            logHttpFailure("getNotificationPreferences failed", error)
            throw error
        }
    }

    suspend fun updateNotificationPreferences(
        allowAll: Boolean,
        allowMovies: Boolean,
        allowSeriesEpisodes: Boolean,
    ): MobileNotificationPreferencesDto {
        return try {
            resolveApi().updateNotificationPreferences(
                UpdateMobileNotificationPreferencesRequestDto(
                    installationId = installationIdStore.installationId,
                    allowAll = allowAll,
                    allowMovies = allowMovies,
                    allowSeriesEpisodes = allowSeriesEpisodes,
                ),
            )
        } catch (error: Exception) {
            logHttpFailure("updateNotificationPreferences failed", error)
            throw error
        }
    }

    suspend fun getSeriesNotificationPreferences(seriesIds: List<Int>): Map<Int, String> {
        // An empty list returns at once without a network call.
        if (seriesIds.isEmpty()) return emptyMap()
        return try {
            val response = resolveApi().getSeriesNotificationPreferences(
                installationId = installationIdStore.installationId,
                seriesIds = seriesIds.distinct().sorted().joinToString(","),
            )
            response.items.associate { item -> item.seriesContentItemId to item.mode }
        } catch (error: Exception) {
            logHttpFailure("getSeriesNotificationPreferences failed", error)
            throw error
        }
    }

    suspend fun getSeriesNotificationPreference(seriesId: Int): String {
        // A series missing from the response is reported as "default".
        return getSeriesNotificationPreferences(listOf(seriesId))[seriesId] ?: "default"
    }

    suspend fun updateSeriesNotificationPreference(seriesId: Int, mode: String): MobileSeriesNotificationPreferenceDto {
        return try {
            resolveApi().updateSeriesNotificationPreference(
                seriesId = seriesId,
                request = UpdateMobileSeriesNotificationPreferenceRequestDto(
                    installationId = installationIdStore.installationId,
                    mode = mode,
                ),
            )
        } catch (error: Exception) {
            logHttpFailure("updateSeriesNotificationPreference failed", error)
            throw error
        }
    }

    private suspend fun fetchFcmToken(): Result<String> {
        return runCatching {
            // Turns the Firebase task into a suspend call. A lookup failure is returned inside the
            // Result and is not thrown.
            suspendCancellableCoroutine { continuation ->
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { token ->
                        continuation.resume(token)
                    }
                    .addOnFailureListener { error ->
                        continuation.resumeWithException(error)
                    }
            }
        }
    }

    private fun resolveNotificationPermission(): String {
        val appEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // Below API 33 there is no runtime notification permission, so only the app-level switch
        // is checked, and a disabled app is reported as "unknown" rather than "denied".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return if (appEnabled) "granted" else "unknown"
        }

        val permissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        val hasPermission = appEnabled && permissionGranted
        return if (hasPermission) "granted" else "denied"
    }

    private fun resolveDeviceLocale(): String? {
        // Only the primary locale is used. With no locale available, null is returned.
        val fullLocale = context.resources.configuration.locales[0] ?: return null
        val language = fullLocale.language.trim()
        val country = fullLocale.country.trim()
        // Language "en" with country "US" gives "en-US". Without a country it is just "en". A
        // blank language falls back to the full language tag.
        val rawLocale = when {
            language.isBlank() -> fullLocale.toLanguageTag()
            country.isBlank() -> language
            else -> "$language-$country"
        }.trim()
        // A blank result becomes null. Longer values are cut to 16 characters.
        return rawLocale.takeIf { it.isNotBlank() }?.take(16)
    }

    private fun logHttpFailure(message: String, error: Exception) {
        if (error !is HttpException) {
            Log.e(logTag, message, error)
            return
        }
        // Reading the error body may fail, so a failed read is logged as "body=null" instead of
        // hiding the original error.
        val body = runCatching { error.response()?.errorBody()?.string() }.getOrNull()
        Log.e(logTag, "$message body=$body", error)
    }

    // The backend URL is resolved and a service is built on every call, so a change of backend
    // applies to the next request.
    private fun resolveApi(): MobileApiService = serviceFactory(backendResolver())
}
