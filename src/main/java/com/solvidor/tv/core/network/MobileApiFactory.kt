/*
 * Builds Retrofit implementations of MobileApiService and caches them, one per base URL string.
 * configureCache and configureClientIdentity set shared state that create reads. The disk cache is
 * attached only to clients built after configureCache ran. The identity provider is read on every
 * request, so it may be set before or after create. Each request passes through an interceptor
 * that adds a locale header and the headers from MobileClientHeaders.build, then through a logging
 * interceptor. Response bodies are decoded with a lenient kotlinx Json instance.
 */
package com.solvidor.tv.core.network

import android.content.Context
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object MobileApiFactory {
    /**
     * ignoreUnknownKeys lets responses carry fields the DTOs do not declare. With explicitNulls =
     * false, null properties are left out of encoded request bodies, and absent fields decode as
     * null for nullable properties.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Keys are the base URL exactly as passed, so "x" and "x/" would produce two separate clients.
     */
    private val services = ConcurrentHashMap<String, MobileApiService>()

    @Volatile private var httpCache: Cache? = null

    @Volatile private var installationIdProvider: (() -> String?)? = null

    /**
     * Supplies the installation id passed to [MobileClientHeaders] for every backend request.
     * The interceptor reads it lazily on each HTTP call.
     */
    fun configureClientIdentity(provider: () -> String?) {
        installationIdProvider = provider
    }

    /**
     * Sets up a 100 MiB disk cache in the app cache directory, used by clients created
     * afterwards by [create]. Only the first call has an effect.
     */
    fun configureCache(context: Context) {
        if (httpCache == null) {
            httpCache = Cache(
                directory = File(context.cacheDir, "http-cache"),
                maxSize = 100L * 1024 * 1024, // 100 MiB
            )
        }
    }

    fun create(baseUrl: String): MobileApiService {
        // Kotlin's getOrPut on a ConcurrentMap may run the builder more than once under
        // contention. Only one result is stored, and every caller gets that stored service.
        return services.getOrPut(baseUrl) {
            val logging = HttpLoggingInterceptor().apply {
                // With level NONE the interceptor forwards requests without logging anything.
                level = HttpLoggingInterceptor.Level.NONE
            }

            val clientBuilder = OkHttpClient.Builder()
            // A service already stored in services keeps the cache state it was built with, so a
            // later configureCache never reaches it.
            httpCache?.let { clientBuilder.cache(it) }

            val okHttpClient = clientBuilder
                .addInterceptor { chain ->
                    // Read the default locale on every request, falling back to English.
                    val currentLocale = Locale.getDefault().toLanguageTag().ifBlank { "en" }
                    // header() replaces any header of the same name already on the request, so
                    // these values override ones set earlier.
                    val localizedRequest = chain.request().newBuilder()
                        .header("X-App-Locale", currentLocale)
                        .apply {
                            val request = chain.request()
                            // If configureClientIdentity was never called, build receives null for
                            // the id. The path and query are passed in their encoded, on-the-wire
                            // form.
                            val headers = MobileClientHeaders.build(
                                installationIdProvider?.invoke(),
                                request.method,
                                request.url.encodedPath,
                                request.url.encodedQuery,
                            )
                            headers.forEach { (name, value) -> header(name, value) }
                        }
                        .build()
                    chain.proceed(localizedRequest)
                }
                .addInterceptor(logging)
                .build()

            // The base URL must end with a slash or this builder throws;
            // BackendEnvironment.resolve adds one when it is missing.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .client(okHttpClient)
                .build()

            retrofit.create(MobileApiService::class.java)
        }
    }
}
