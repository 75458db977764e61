/*
 * Checks the client headers that the MobileApiFactory service adds to each request, against a
 * LocalBackend created per test and a plain Application. The installation id comes from the lambda
 * passed to configureClientIdentity, which is read on each request. Changing the captured variable
 * between two calls therefore changes what the second request sends.
 */
package com.solvidor.tv.core.network

import com.solvidor.tv.testing.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MobileApiFactoryTest {
    private val backend = LocalBackend()

    @After
    fun closeBackend() = backend.close()

    @Test
    fun everyRequestCarriesTheClientHeadersAndTheCurrentInstallationId() = runBlocking {
        var installationId = "installation-1"
        MobileApiFactory.configureClientIdentity { installationId }
        // BackendEnvironment.resolve() is expected to point at this test's LocalBackend, since the
        // requests are read back from it.
        val service = MobileApiFactory.create(BackendEnvironment.resolve().baseUrl)

        runCatching { service.getBootstrap() }
        // A blank id must make the second request leave the installation header out entirely, not
        // send it empty.
        installationId = " "
        runCatching { service.getBootstrap() }

        val (first, second) = backend.requestsTo("/api/mobile/bootstrap").map { it.headers }
        assertEquals("en-US", first.getFirst("X-App-Locale"))
        assertEquals("aljabali-user", first.getFirst("X-Client-App"))
        assertEquals("android", first.getFirst("X-Client-Platform"))
        assertEquals("1.0.6", first.getFirst("X-Client-Version"))
        assertEquals("1103", first.getFirst("X-Client-Build"))
        assertEquals("catalog-v1,watch-handoff-v1,client-headers-v1", first.getFirst("X-Client-Capabilities"))
        // The nonce is 32 lower-case hex characters and differs per request. The timestamp is in
        // milliseconds and must fall at most one minute before this check.
        assertTrue(first.getFirst("X-Request-Nonce").matches(Regex("[0-9a-f]{32}")))
        assertTrue(System.currentTimeMillis() - first.getFirst("X-Request-Timestamp").toLong() in 0..60_000)
        assertEquals("installation-1", first.getFirst("X-Installation-Id"))
        // No signature header is expected on these requests.
        assertNull(first.getFirst("X-Request-Signature"))

        assertFalse(second.containsKey("X-Installation-Id"))
        assertTrue(first.getFirst("X-Request-Nonce") != second.getFirst("X-Request-Nonce"))
    }
}
