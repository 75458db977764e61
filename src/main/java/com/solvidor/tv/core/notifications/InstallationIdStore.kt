/*
 * Keeps two values in private SharedPreferences: an installation UUID created on first read, and
 * the last known FCM token.
 */
package com.solvidor.tv.core.notifications

import android.content.Context
import java.util.UUID

class InstallationIdStore(context: Context) {
    private val preferences = context.getSharedPreferences("al_bajali_tv_notifications", Context.MODE_PRIVATE)

    /**
     * Returns the stored ID. If none is stored, or the stored one is blank, it creates a new UUID,
     * saves it asynchronously with apply, and returns it.
     */
    val installationId: String get() {
        val existing = preferences.getString(KEY_INSTALLATION_ID, null)
        if (!existing.isNullOrBlank()) return existing

        val created = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_INSTALLATION_ID, created).apply()
        return created
    }

    /**
     * A blank stored token reads as null, and writing null removes the key.
     */
    var lastKnownFcmToken: String?
        get() = preferences.getString(KEY_LAST_FCM_TOKEN, null)?.takeIf(String::isNotBlank)
        set(value) {
            preferences.edit().putString(KEY_LAST_FCM_TOKEN, value).apply()
        }

    private companion object {
        const val KEY_INSTALLATION_ID = "installation_id"
        const val KEY_LAST_FCM_TOKEN = "last_fcm_token"
    }
}
