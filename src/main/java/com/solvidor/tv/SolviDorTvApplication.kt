/*
 * Builds the app-wide container when the process starts and starts an initial notification
 * installation sync on the container's scope. It also supplies Coil's image loader, with memory
 * and disk caches.
 */
package com.solvidor.tv

import android.app.Application
import android.util.Log
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.solvidor.tv.core.data.AppContainer
import kotlinx.coroutines.launch

class SolviDorTvApplication : Application(), ImageLoaderFactory {
    lateinit var container: AppContainer
        private set

    private val logTag = "SolviDorTvApp"

    /**
     * The memory cache may use a quarter of the memory Coil allows. The disk cache holds up to 250
     * × 1024 × 1024 = 262,144,000 bytes under cacheDir/image_cache. Turning off cache headers
     * keeps cached images whatever the HTTP responses say.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(250 * 1024 * 1024L)
                    .build()
            }
            .respectCacheHeaders(false)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Reading container before this line throws, because it is lateinit. MainActivity reads it
        // through a cast of the application.
        container = AppContainer(applicationContext)
        container.appScope.launch {
            runCatching { container.notificationsRepository.syncCurrentInstallation() }
                .onFailure { Log.e(logTag, "Initial notification sync failed", it) }
        }
    }
}
