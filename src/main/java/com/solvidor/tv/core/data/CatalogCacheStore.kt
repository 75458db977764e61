/*
 * Stores the last bootstrap, home, catalog page, content detail and recommendations responses as
 * JSON files in an app-private directory. Each read and write pair builds a file name from a
 * prefix and a hashed key of its arguments, so a read finds a file only when given the same
 * arguments as the write. All file work runs on the IO dispatcher, and errors are swallowed: reads
 * return null and writes do nothing.
 */
package com.solvidor.tv.core.data

import android.content.Context
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse
import com.solvidor.tv.core.model.HomeResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class CatalogCacheStore(
  context: Context,
) {
  /**
   * Nothing creates this directory until the first write, so reads before then find no file and
   * return null.
   */
  private val cacheDir = File(context.applicationContext.filesDir, "catalog-cache")
  private val json =
    Json {
      // Keys in a stored file that the current model lacks are skipped, and with explicitNulls
      // off, null properties are left out of written files.
      ignoreUnknownKeys = true
      explicitNulls = false
    }

  suspend fun readBootstrap() = read<BootstrapResponse?>("bootstrap.json")

  suspend fun writeBootstrap(value: BootstrapResponse) = write("bootstrap.json", value)

  /**
   * initialOnly enters the key as "true" or "false", so the two variants are kept in separate
   * files.
   */
  suspend fun readHome(
    initialOnly: Boolean,
    contentRatings: String?,
  ) = read<HomeResponse?>("home-${cacheKey(initialOnly.toString(), contentRatings)}.json")

  suspend fun writeHome(
    initialOnly: Boolean,
    contentRatings: String?,
    value: HomeResponse,
  ) = write("home-${cacheKey(initialOnly.toString(), contentRatings)}.json", value)

  /**
   * All eight arguments feed the key in a fixed order, so page 1 and page 2 of the same query land
   * in different files.
   */
  suspend fun readCatalog(
    page: Int,
    limit: Int,
    contentType: String?,
    search: String?,
    sectionSlug: String?,
    genreSlug: String?,
    tagSlug: String?,
    contentRatings: String?,
  ) = read<CatalogPageResponse?>(
    catalogFileName(page, limit, contentType, search, sectionSlug, genreSlug, tagSlug, contentRatings),
  )

  suspend fun writeCatalog(
    page: Int,
    limit: Int,
    contentType: String?,
    search: String?,
    sectionSlug: String?,
    genreSlug: String?,
    tagSlug: String?,
    contentRatings: String?,
    value: CatalogPageResponse,
  ) = write(
    catalogFileName(page, limit, contentType, search, sectionSlug, genreSlug, tagSlug, contentRatings),
    value,
  )

  suspend fun readContentDetail(
    slug: String?,
    installationId: String?,
  ) = read<ContentDetailResponse?>("detail-${cacheKey(slug, installationId)}.json")

  suspend fun writeContentDetail(
    slug: String?,
    installationId: String?,
    value: ContentDetailResponse,
  ) = write("detail-${cacheKey(slug, installationId)}.json", value)

  suspend fun readRecommendations(
    slug: String?,
    contentRatings: String?,
  ) = read<ContentRecommendationsResponse?>("recommendations-${cacheKey(slug, contentRatings)}.json")

  suspend fun writeRecommendations(
    slug: String?,
    contentRatings: String?,
    value: ContentRecommendationsResponse,
  ) = write("recommendations-${cacheKey(slug, contentRatings)}.json", value)

  private suspend inline fun <reified T> read(fileName: String): T? =
    withContext(Dispatchers.IO) {
      kotlin.runCatching {
        val file = File(cacheDir, fileName)
        // A missing path, a directory or a zero-length file all count as nothing cached.
        if (!file.isFile || file.length() <= 0L) {
          null
        } else {
          // Any read or decode exception is caught by runCatching and becomes null, so a corrupt
          // file behaves like a miss.
          json.decodeFromString<T>(file.readText())
        }
      }.getOrNull()
    }

  private suspend inline fun <reified T> write(
    fileName: String,
    value: T,
  ) {
    withContext(Dispatchers.IO) {
      kotlin.runCatching {
        // Called on every write, so the directory is created on the first one.
        cacheDir.mkdirs()
        File(cacheDir, fileName).writeText(json.encodeToString(value))
      }
    }
  }

  /**
   * Inside cacheKey, null and empty parts join the same way, so search null and search "" share
   * one file.
   */
  private fun catalogFileName(
    page: Int,
    limit: Int,
    contentType: String?,
    search: String?,
    sectionSlug: String?,
    genreSlug: String?,
    tagSlug: String?,
    contentRatings: String?,
  ): String = "catalog-${cacheKey(page.toString(), limit.toString(), contentType, search, sectionSlug, genreSlug, tagSlug, contentRatings)}.json"

  // Hash of the joined parts, with a leading minus sign turned into 'm' for the file name.
  private fun cacheKey(vararg parts: String?): String = parts.joinToString("|") { part -> part.orEmpty() }.hashCode().toString().replace("-", "m")
}
