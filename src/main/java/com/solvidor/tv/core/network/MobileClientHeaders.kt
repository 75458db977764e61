/*
 * Builds the headers sent with each mobile client request: fixed app, platform, version and build
 * values, a fresh millisecond timestamp, a random nonce without dashes, a capability list, the
 * installation ID when one is given, and a versioned HMAC-SHA256 signature when sign returns one.
 * The same timestamp, nonce and installation ID go into both the headers and the signed payload.
 */
package com.solvidor.tv.core.network

import android.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MobileClientHeaders {
    private const val CLIENT_APP = "aljabali-user"
    private const val PLATFORM = "android"
    private const val SIGNATURE_VERSION = "v1"

    fun build(
        installationId: String?,
        method: String,
        encodedPath: String,
        encodedQuery: String?,
    ): Map<String, String> {
        // A null or blank ID becomes null, so it is neither sent nor signed.
        val safeInstallationId = installationId?.takeIf { it.isNotBlank() }
        val timestamp = System.currentTimeMillis().toString()
        val nonce = UUID.randomUUID().toString().replace("-", "")
        // linkedMapOf keeps insertion order, so the optional headers come after these.
        val headers = linkedMapOf(
            "X-Client-App" to CLIENT_APP,
            "X-Client-Platform" to PLATFORM,
            "X-Client-Version" to "1.0.6",
            "X-Client-Build" to "1103",
            "X-Request-Timestamp" to timestamp,
            "X-Request-Nonce" to nonce,
            "X-Client-Capabilities" to buildCapabilities(),
        )

        safeInstallationId?.let { headers["X-Installation-Id"] = it }

        sign(
            method = method,
            encodedPath = encodedPath,
            encodedQuery = encodedQuery,
            timestamp = timestamp,
            nonce = nonce,
            installationId = safeInstallationId,
        )?.let { signature ->
            headers["X-Request-Signature"] = "$SIGNATURE_VERSION=$signature"
        }

        return headers
    }

    private fun buildCapabilities(): String {
        val capabilities = mutableListOf(
            "catalog-v1",
            "watch-handoff-v1",
            "client-headers-v1",
        )
        // No signing secret is configured, so this capability is not advertised.
        if ("".isNotBlank()) {
            capabilities += "request-signature-v1"
        }
        return capabilities.joinToString(",")
    }

    private fun sign(
        method: String,
        encodedPath: String,
        encodedQuery: String?,
        timestamp: String,
        nonce: String,
        installationId: String?,
    ): String? {
        val secret = "".trim()
        if (secret.isBlank()) return null

        // Fields are joined by newlines in a fixed order; a blank path becomes "/" and a null
        // query or installation ID becomes an empty field. For example, get on /a with no query
        // starts "GET\n/a\n\n".
        val payload = listOf(
            method.uppercase(Locale.ROOT),
            encodedPath.ifBlank { "/" },
            encodedQuery.orEmpty(),
            timestamp,
            nonce,
            installationId.orEmpty(),
            CLIENT_APP,
            "1.0.6",
            "1103",
        ).joinToString(separator = "\n")

        // Any exception from the Mac setup gives null, and build then leaves out the signature
        // header.
        return runCatching {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val digest = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
            // URL-safe, unpadded, unwrapped Base64 keeps the value on one header line.
            Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }.getOrNull()
    }
}
