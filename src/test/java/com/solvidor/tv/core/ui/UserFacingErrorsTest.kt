/*
 * Checks that toUserFacingMessage gives each kind of failure its own text. The English wording is
 * tested under the US locale, and the Arabic locale is tested for text free of lower-case Latin
 * letters. The default locale is global JVM state, so restoreLocale puts it back after each test.
 */
package com.solvidor.tv.core.ui

import com.solvidor.tv.core.network.BackendConfigurationException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class UserFacingErrorsTest {
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /**
     * A Retrofit HttpException with the given status and a "{}" body.
     */
    private fun http(code: Int) = HttpException(Response.error<Unit>(code, "{}".toResponseBody()))

    @Test
    fun eachKindOfFailureGetsItsOwnMessage() {
        Locale.setDefault(Locale.US)
        val connect = "Unable to connect. Please check your internet connection and try again."
        assertEquals(connect, UnknownHostException().toUserFacingMessage())
        assertEquals(connect, ConnectException().toUserFacingMessage())
        assertEquals(
            "The connection is slow right now. Please check your internet or try again shortly.",
            SocketTimeoutException().toUserFacingMessage(),
        )
        // A 500 gets the service-unavailable text while a 404 gets the generic load text, so
        // server errors and other HTTP codes are told apart.
        assertEquals(
            "The service is temporarily unavailable. Cached content will be shown when available; please try again shortly.",
            http(500).toUserFacingMessage(),
        )
        assertEquals("The app could not load data right now. Please try again shortly.", http(404).toUserFacingMessage())
        assertEquals(
            "The app could not finish setup on this device right now. Please try again shortly.",
            BackendConfigurationException("no backend").toUserFacingMessage(),
        )
        // A plain IOException, matching none of the specific kinds above, gets the generic text.
        assertEquals("Something went wrong while loading data. Please try again.", IOException().toUserFacingMessage())

        Locale.setDefault(Locale("ar", "EG"))
        // Only checks that no character is in a–z, without fixing the exact Arabic wording.
        assertTrue(UnknownHostException().toUserFacingMessage().all { it !in 'a'..'z' })
    }
}
