/*
 * Fetches home, catalog, search, detail, recommendation and playback data from the mobile API and
 * returns copies in which relative image and media paths are made absolute against the backend
 * base URL. Each network call first resolves the current base URL and builds a service for it, so
 * a request and its URL rewriting always use the same server. Home, catalog, bootstrap, detail and
 * recommendation reads save successful responses to the optional cache store. On failure they
 * return the cached copy stored under the same key, or rethrow the error. Search, follow-ups, AI
 * search and the playback calls have no cache fallback, so their errors reach the caller.
 * Content-rating preferences are normalized into one sorted, comma-joined string that serves as
 * both a request filter and part of the cache key.
 */
package com.solvidor.tv.core.data

import com.solvidor.tv.core.model.AppHomeBannerDto
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse
import com.solvidor.tv.core.model.ExternalPlayerHandoffDto
import com.solvidor.tv.core.model.ExternalPlayerQualityDto
import com.solvidor.tv.core.model.ExternalPlayerSubtitleDto
import com.solvidor.tv.core.model.FeaturedRowDto
import com.solvidor.tv.core.model.FollowUpsResponse
import com.solvidor.tv.core.model.HomeResponse
import com.solvidor.tv.core.model.MobileAiAssistantRequestDto
import com.solvidor.tv.core.model.MobileAiAssistantResponseDto
import com.solvidor.tv.core.model.VerifyDirectSourceRequestDto
import com.solvidor.tv.core.model.WatchHandoffDto
import com.solvidor.tv.core.model.WatchHandoffRequestDto
import com.solvidor.tv.core.model.WatchStartRequestDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService
import com.solvidor.tv.core.preferences.ContentPreferencesStore

/**
 * Dependencies are passed as functions, so each request reads their current value; the defaults
 * build a real service and read the base URL from the backend environment. A null cacheStore turns
 * off both cache writes and the offline fallback, and a null installationIdProvider sends no
 * installation id, except in getFollowUps.
 */
class CatalogRepository(
    private val serviceFactory: (String) -> MobileApiService = MobileApiFactory::create,
    private val backendResolver: () -> String = { BackendEnvironment.resolve().baseUrl },
    private val cacheStore: CatalogCacheStore? = null,
    private val installationIdProvider: (() -> String)? = null,
    private val preferredContentRatingsProvider: (() -> Set<String>)? = null,
) {
    // Plain result of verifyDirectSource, copying only the status and reason fields of the server
    // response.
    data class DirectSourceVerification(
        val status: String,
        val reason: String?,
    )

    // Reads the cache with no network call, using the same initialOnly flag and ratings key that
    // getHome writes with, so after a preference change the old entry is not found. Returns null
    // when there is no cache store or no entry.
    suspend fun getCachedHome(initialOnly: Boolean = false): HomeResponse? {
        val preferredContentRatings = resolvePreferredContentRatings()
        return cacheStore?.readHome(
            initialOnly = initialOnly,
            contentRatings = preferredContentRatings,
        )
    }

    // Cache-only read; returns null without a cache store.
    suspend fun getCachedBootstrap(): BootstrapResponse? =
        cacheStore?.readBootstrap()

    // Unlike the other cached reads, the bootstrap response is stored and returned without any URL
    // rewriting.
    suspend fun getBootstrap(): BootstrapResponse {
        val (_, service) = resolveApi()
        // On network failure fall back to the cached copy, if any.
        return runCatching {
            service.getBootstrap()
        }.onSuccess { response ->
            cacheStore?.writeBootstrap(response)
        }.getOrElse { error ->
            cacheStore?.readBootstrap() ?: throw error
        }
    }

    suspend fun getHome(initialOnly: Boolean = false): HomeResponse {
        val (baseUrl, service) = resolveApi()
        // Ratings are resolved once and reused for the request, the cache write and the fallback
        // read, so all three use one key.
        val preferredContentRatings = resolvePreferredContentRatings()
        // URL rewriting runs inside runCatching, so the cache always holds absolute URLs and a
        // fallback copy needs no second pass; an exception thrown during rewriting also leads to
        // the cache fallback.
        return runCatching {
            // A false flag is passed as null, so the service receives a non-null initialOnly value
            // only when it is true.
            service.getHome(
                initialOnly = if (initialOnly) true else null,
                contentRatings = preferredContentRatings,
            ).let { response ->
                resolveAssets(response, baseUrl)
            }
        }.onSuccess { response ->
            cacheStore?.writeHome(
                initialOnly = initialOnly,
                contentRatings = preferredContentRatings,
                value = response,
            )
        }.getOrElse { error ->
            cacheStore?.readHome(
                initialOnly = initialOnly,
                contentRatings = preferredContentRatings,
            ) ?: throw error
        }
    }

    suspend fun getCatalog(
        page: Int = 1,
        limit: Int = 20,
        contentType: String? = null,
        query: String? = null,
        sectionSlug: String? = null,
        genreSlug: String? = null,
        tagSlug: String? = null,
    ): CatalogPageResponse {
        val (baseUrl, service) = resolveApi()
        // Every filter argument, including the query and the ratings string, forms the cache key,
        // so page 2 of a genre and page 2 of a search are stored separately; if no entry matches
        // all of them, the network error is rethrown.
        val preferredContentRatings = resolvePreferredContentRatings()
        return runCatching {
            service.getCatalog(
                page = page,
                limit = limit,
                contentType = contentType,
                search = query,
                sectionSlug = sectionSlug,
                genreSlug = genreSlug,
                tagSlug = tagSlug,
                contentRatings = preferredContentRatings,
            ).let { response ->
                resolveAssets(response, baseUrl)
            }
        }.onSuccess { response ->
            cacheStore?.writeCatalog(
                page = page,
                limit = limit,
                contentType = contentType,
                search = query,
                sectionSlug = sectionSlug,
                genreSlug = genreSlug,
                tagSlug = tagSlug,
                contentRatings = preferredContentRatings,
                value = response,
            )
        }.getOrElse { error ->
            cacheStore?.readCatalog(
                page = page,
                limit = limit,
                contentType = contentType,
                search = query,
                sectionSlug = sectionSlug,
                genreSlug = genreSlug,
                tagSlug = tagSlug,
                contentRatings = preferredContentRatings,
            ) ?: throw error
        }
    }

    // Goes straight to the network with no cache write or fallback, so any service error
    // propagates. Unlike the search filter in getCatalog, this call also sends the installation
    // id.
    suspend fun search(query: String, page: Int = 1, limit: Int = 20): CatalogPageResponse {
        val (baseUrl, service) = resolveApi()
        return service.searchCatalog(
            query = query,
            page = page,
            limit = limit,
            installationId = installationIdProvider?.invoke(),
            contentRatings = resolvePreferredContentRatings(),
        ).let { response ->
            resolveAssets(response, baseUrl)
        }
    }

    suspend fun getFollowUps(limit: Int = 30): FollowUpsResponse {
        val (baseUrl, service) = resolveApi()
        // Falls back to an empty string instead of null, so the service always receives a non-null
        // id here.
        val installationId = installationIdProvider?.invoke().orEmpty()
        return service.getFollowUps(
            installationId = installationId,
            limit = limit,
            contentRatings = resolvePreferredContentRatings(),
        ).let { response ->
            resolveAssets(response, baseUrl)
        }
    }

    suspend fun searchWithAiAssistant(
        query: String,
        mode: String? = null,
    ): MobileAiAssistantResponseDto {
        val (baseUrl, service) = resolveApi()
        // The query, optional mode, installation id and ratings go in one request body; both
        // result lists of the response are rewritten.
        return service.searchWithAiAssistant(
            MobileAiAssistantRequestDto(
                query = query,
                mode = mode,
                installationId = installationIdProvider?.invoke(),
                contentRatings = resolvePreferredContentRatings(),
            ),
        ).let { response ->
            resolveAssets(response, baseUrl)
        }
    }

    suspend fun getContentDetail(slug: String): ContentDetailResponse {
        val (baseUrl, service) = resolveApi()
        // Read once and used in the detail cache key, so a cached detail is only returned for the
        // same installation id it was saved under.
        val installationId = installationIdProvider?.invoke()
        return runCatching {
            service.getContentDetail(
                slug = slug,
                installationId = installationId,
            ).let { response ->
                resolveAssets(response, baseUrl)
            }
        }.onSuccess { response ->
            cacheStore?.writeContentDetail(
                slug = slug,
                installationId = installationId,
                value = response,
            )
        }.getOrElse { error ->
            cacheStore?.readContentDetail(
                slug = slug,
                installationId = installationId,
            ) ?: throw error
        }
    }

    suspend fun getContentRecommendations(slug: String): ContentRecommendationsResponse {
        val (baseUrl, service) = resolveApi()
        // Recommendations are cached by slug and ratings only; unlike detail, no installation id
        // is part of the key.
        val preferredContentRatings = resolvePreferredContentRatings()
        return runCatching {
            service.getContentRecommendations(
                slug = slug,
                contentRatings = preferredContentRatings,
            ).let { response ->
                resolveAssets(response, baseUrl)
            }
        }.onSuccess { response ->
            cacheStore?.writeRecommendations(
                slug = slug,
                contentRatings = preferredContentRatings,
                value = response,
            )
        }.getOrElse { error ->
            cacheStore?.readRecommendations(
                slug = slug,
                contentRatings = preferredContentRatings,
            ) ?: throw error
        }
    }

    suspend fun createWatchHandoff(handoff: WatchHandoffDto): ExternalPlayerHandoffDto {
        val (baseUrl, service) = resolveApi()
        // Copies four fields from the handoff and adds the installation id and a fixed player user
        // agent. The returned media, quality and subtitle URLs are made absolute before the caller
        // gets them, and nothing is cached.
        val response = service.createWatchHandoff(
            WatchHandoffRequestDto(
                contractVersion = handoff.contractVersion,
                contentId = handoff.contentId,
                videoId = handoff.videoId,
                playbackMode = handoff.playbackMode,
                installationId = installationIdProvider?.invoke(),
                playerUserAgent = "AlJabaliPlayer/1.0",
            ),
        )
        return resolveAssets(response, baseUrl)
    }

    // Reports the start of viewing; nothing is returned, and service errors propagate to the
    // caller.
    suspend fun recordWatchStart(contentId: Int) {
        val (_, service) = resolveApi()
        service.recordWatchStart(
            WatchStartRequestDto(
                contentId = contentId,
                installationId = installationIdProvider?.invoke(),
            ),
        )
    }

    suspend fun verifyDirectSource(sourceId: Int): DirectSourceVerification {
        val (_, service) = resolveApi()
        return service.verifyDirectSource(
            VerifyDirectSourceRequestDto(sourceId = sourceId),
        ).let { response ->
            DirectSourceVerification(
                status = response.status,
                reason = response.reason,
            )
        }
    }

    // Called at the start of each public network method, so a change in the base URL takes effect
    // on the next call. The URL is returned along with the service so that asset paths resolve
    // against the host that answered.
    private fun resolveApi(): Pair<String, MobileApiService> {
        val baseUrl = backendResolver()
        return baseUrl to serviceFactory(baseUrl)
    }

    private fun resolvePreferredContentRatings(): String? {
        // A missing provider counts as an empty set. Values the normalizer maps to null are
        // dropped, duplicates are removed and the rest are sorted, so the string stays stable
        // whatever the Set's iteration order.
        val normalized = (preferredContentRatingsProvider?.invoke() ?: emptySet())
            .mapNotNull { ContentPreferencesStore.normalizeContentRating(it) }
            .distinct()
            .sorted()

        // Example: if normalization yields "PG", "G", "PG", the result is "G,PG". If nothing
        // survives, null is returned rather than a blank string.
        return normalized.takeIf(List<String>::isNotEmpty)?.joinToString(",")
    }

    private fun toAbsoluteUrl(url: String, baseUrl: String): String =
        if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            // Example: base "B/" and url "/img/p.jpg" give "B/img/p.jpg". The base loses its
            // trailing slash, the builder then holds "B", which does not start with '/', so one
            // '/' is appended, followed by the url without its leading slash.
            buildString {
                append(baseUrl.trimEnd('/'))
                if (!startsWith("/")) append('/')
                append(url.trimStart('/'))
            }
        }

    // Each optional section is rewritten only when present, and null sections stay null; every row
    // is rewritten.
    private fun resolveAssets(response: HomeResponse, baseUrl: String): HomeResponse =
        response.copy(
            topBanner = response.topBanner?.let { resolveAssets(it, baseUrl) },
            spotlight = response.spotlight?.let { resolveAssets(it, baseUrl) },
            heroRow = response.heroRow?.let { resolveAssets(it, baseUrl) },
            latestRow = response.latestRow?.let { resolveAssets(it, baseUrl) },
            rows = response.rows.map { resolveAssets(it, baseUrl) },
        )

    // Banners carry only an image URL, which stays null when absent.
    private fun resolveAssets(banner: AppHomeBannerDto, baseUrl: String): AppHomeBannerDto =
        banner.copy(imageUrl = banner.imageUrl?.let { toAbsoluteUrl(it, baseUrl) })

    // Each item in the row goes through its matching overload; other row fields are kept.
    private fun resolveAssets(row: FeaturedRowDto, baseUrl: String): FeaturedRowDto =
        row.copy(items = row.items.map { resolveAssets(it, baseUrl) })

    private fun resolveAssets(page: CatalogPageResponse, baseUrl: String): CatalogPageResponse =
        page.copy(items = page.items.map { resolveAssets(it, baseUrl) })

    // Items in both results and nearbyResults are rewritten inline, and only their poster and
    // banner URLs change.
    private fun resolveAssets(response: MobileAiAssistantResponseDto, baseUrl: String): MobileAiAssistantResponseDto =
        response.copy(
            results = response.results.map { item ->
                item.copy(
                    posterUrl = item.posterUrl?.let { toAbsoluteUrl(it, baseUrl) },
                    bannerUrl = item.bannerUrl?.let { toAbsoluteUrl(it, baseUrl) },
                )
            },
            nearbyResults = response.nearbyResults.map { item ->
                item.copy(
                    posterUrl = item.posterUrl?.let { toAbsoluteUrl(it, baseUrl) },
                    bannerUrl = item.bannerUrl?.let { toAbsoluteUrl(it, baseUrl) },
                )
            },
        )

    // Only the nested content is rewritten; the other response fields keep their server values.
    private fun resolveAssets(response: ContentDetailResponse, baseUrl: String): ContentDetailResponse =
        response.copy(content = resolveAssets(response.content, baseUrl))

    // Each recommendation row keeps its own fields, and only its items are rewritten.
    private fun resolveAssets(response: ContentRecommendationsResponse, baseUrl: String): ContentRecommendationsResponse =
        response.copy(
            rows = response.rows.map { row ->
                row.copy(items = row.items.map { item -> resolveAssets(item, baseUrl) })
            },
        )

    private fun resolveAssets(response: FollowUpsResponse, baseUrl: String): FollowUpsResponse =
        response.copy(items = response.items.map { item -> resolveAssets(item, baseUrl) })

    // mediaUrl is required and always rewritten, artwork is rewritten only when present, and every
    // quality and subtitle track gets its own absolute URL.
    private fun resolveAssets(handoff: ExternalPlayerHandoffDto, baseUrl: String): ExternalPlayerHandoffDto =
        handoff.copy(
            artworkUrl = handoff.artworkUrl?.let { toAbsoluteUrl(it, baseUrl) },
            mediaUrl = toAbsoluteUrl(handoff.mediaUrl, baseUrl),
            availableQualities = handoff.availableQualities.map { quality ->
                resolveAssets(quality, baseUrl)
            },
            subtitleTracks = handoff.subtitleTracks.map { subtitle ->
                resolveAssets(subtitle, baseUrl)
            },
        )

    private fun resolveAssets(quality: ExternalPlayerQualityDto, baseUrl: String): ExternalPlayerQualityDto =
        quality.copy(mediaUrl = toAbsoluteUrl(quality.mediaUrl, baseUrl))

    private fun resolveAssets(subtitle: ExternalPlayerSubtitleDto, baseUrl: String): ExternalPlayerSubtitleDto =
        subtitle.copy(url = toAbsoluteUrl(subtitle.url, baseUrl))

    // Rewrites the poster, the banner and every episode of every season; each season is copied
    // only to replace its episode list.
    private fun resolveAssets(detail: ContentDetailDto, baseUrl: String): ContentDetailDto =
        detail.copy(
            posterUrl = detail.posterUrl?.let { toAbsoluteUrl(it, baseUrl) },
            bannerUrl = detail.bannerUrl?.let { toAbsoluteUrl(it, baseUrl) },
            seasons = detail.seasons.map { season ->
                season.copy(episodes = season.episodes.map { episode -> resolveAssets(episode, baseUrl) })
            },
        )

    // A null poster or banner stays null, and all other card fields are copied unchanged.
    private fun resolveAssets(card: ContentCardDto, baseUrl: String): ContentCardDto {
        return card.copy(
            posterUrl = card.posterUrl?.let { toAbsoluteUrl(it, baseUrl) },
            bannerUrl = card.bannerUrl?.let { toAbsoluteUrl(it, baseUrl) },
        )
    }
}
