/*
 * Checks that NotificationsRepository.syncCurrentInstallation re-registers with the backend when
 * Firebase holds a token different from the stored one, and then stores the Firebase token. The
 * test builds what a full build would give Firebase: registrar entries in service metadata and a
 * token already present in its local storage. Only then does it initialise FirebaseApp. A
 * LocalBackend per test answers registration with success, and tearDown closes it and deletes
 * every FirebaseApp so the next test starts without one.
 */
package com.solvidor.tv.core.notifications

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.solvidor.tv.testing.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

// Firebase delivers the token on the main looper, which runs on its own thread in this mode.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class NotificationsRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val backend = LocalBackend().apply {
        respond("/api/mobile/notifications/register", 200, """{"success":true,"installationId":"x"}""")
    }
    /**
     * The stored token is set before the repository is built, so the sync registers it first.
     */
    private val installationIdStore = InstallationIdStore(context).apply { lastKnownFcmToken = "stored-token" }
    private val repository = NotificationsRepository(context, installationIdStore, NotificationInboxStore(context))

    @After
    fun tearDown() {
        backend.close()
        FirebaseApp.getApps(context).forEach(FirebaseApp::delete)
    }

    private fun registeredTokens() =
        backend.requestsTo("/api/mobile/notifications/register").map { Regex("\"fcmToken\":\"([^\"]*)\"").find(it.body)?.groupValues?.get(1) }

    @Test
    fun syncRegistersAgainWhenFirebaseHoldsAnotherToken() {
        // Firebase as a full build merges it: its components, and a token it already holds.
        shadowOf(context.packageManager).addOrUpdateService(
            ServiceInfo().apply {
                packageName = context.packageName
                name = "com.google.firebase.components.ComponentDiscoveryService"
                metaData = Bundle().apply {
                    listOf("installations.FirebaseInstallationsRegistrar", "messaging.FirebaseMessagingRegistrar").forEach {
                        putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar")
                    }
                }
            },
        )
        // Writes the files and the preference entry that hold the token the test expects Firebase
        // to hand over; commit makes the write finish before Firebase starts.
        File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|000000000000|*", """{"token":"firebase-token","appVersion":"1103","timestamp":${System.currentTimeMillis()}}""")
            .commit()
        FirebaseApp.initializeApp(context)

        // The timeout bounds the wait for a token that Firebase delivers on the separately running
        // main looper.
        runBlocking { withTimeout(30_000) { repository.syncCurrentInstallation() } }

        // Two registrations, in order: the stored token, then the one Firebase held.
        assertEquals(listOf("stored-token", "firebase-token"), registeredTokens())
        assertEquals("firebase-token", installationIdStore.lastKnownFcmToken)
    }
}
