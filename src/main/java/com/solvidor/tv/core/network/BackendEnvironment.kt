/*
 * Works out which backend base URL the app talks to. resolve reads the solvidor.backend.url JVM
 * system property, falling back to a fixed default. It then trims the value and makes sure it ends
 * with a slash before wrapping it in a ResolvedBackend. The source is PRODUCTION whichever of the
 * two URLs was chosen.
 */
package com.solvidor.tv.core.network

import android.os.Build

object BackendEnvironment {

    /**
     * Resolves to the production base URL with source PRODUCTION, unless the JVM system property
     * solvidor.backend.url names another base URL.
     */
    fun resolve(): ResolvedBackend {
        val productionBase =
            normalizeBaseUrl(System.getProperty("solvidor.backend.url") ?: "https://api.example/")

        return ResolvedBackend(
            baseUrl = productionBase,
            source = BackendSource.PRODUCTION,
        )
    }

    private fun normalizeBaseUrl(value: String): String {
        val trimmed = value.trim()
        return if (trimmed.endsWith("/")) {
            trimmed
        } else {
            "$trimmed/"
        }
    }

    private fun isProbablyEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT
        return fingerprint.startsWith("generic") ||
            fingerprint.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT
    }
}
