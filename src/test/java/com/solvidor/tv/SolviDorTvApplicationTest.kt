/*
 * Checks that launching the application under Robolectric builds its container and sends exactly
 * one notification registration carrying the stored installation id. One LocalBackend, shared
 * through the companion object, answers the register path with 200 for the whole class. The test
 * waits for the app scope's child jobs, then inspects the requests the backend recorded.
 */
package com.solvidor.tv

import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.testing.LocalBackend
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SolviDorTvApplicationTest {
    @Test
    fun startBuildsTheContainerAndItsInstallationSyncEndsWithoutGoogleServices() {
        val container = ApplicationProvider.getApplicationContext<SolviDorTvApplication>().container
        // Joins the children present now, not ones started later; after 30 s the timeout fails the
        // test instead of hanging.
        runBlocking { withTimeout(30_000) { container.appScope.coroutineContext.job.children.toList().joinAll() } }

        val installationId = container.installationIdStore.installationId
        // single() fails if registration was sent zero or several times.
        val register = backend.requestsTo("/api/mobile/notifications/register").single()
        assertTrue(register.body, register.body.contains("\"installationId\":\"$installationId\""))
        assertEquals(installationId, register.headers.getFirst("X-Installation-Id"))
    }

    companion object {
        private lateinit var backend: LocalBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = LocalBackend().apply {
                respond("/api/mobile/notifications/register", 200, """{"success":true,"installationId":"x"}""")
            }
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.close()
    }
}
