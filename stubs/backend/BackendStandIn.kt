/*
 * Stand-in for the SolviDor TV backend: the api/mobile/ endpoints of core/network/MobileApiService,
 * served on 127.0.0.1 for runs and tests, because the real server cannot be had. Every reply is
 * computed from seed.json (next to this file) and from what the app sent; installations,
 * preferences, watch starts, opened notifications and support and content requests live in memory.
 */
package com.solvidor.tv.stubs.backend

import com.solvidor.tv.core.model.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

@Serializable
class Seed(
    val app: AppInfoDto,
    val sections: List<TaxonomyItemDto>,
    val genres: List<TaxonomyItemDto>,
    val tags: List<TaxonomyItemDto>,
    val contentRatings: List<String>,
    val sources: List<SeedSource>,
    val items: List<SeedItem>,
    val rows: List<SeedRow>,
    val banner: AppHomeBannerDto? = null,
    val liveSports: SeedLiveSports,
    val appUpdate: SeedAppUpdate,
    val notifications: List<SeedNotification>,
)

@Serializable
class SeedSource(val id: Int, val name: String, val channelUsername: String? = null, val reachable: Boolean, val reason: String? = null)

@Serializable
class SeedVideo(
    val id: Int,
    val label: String,
    val sourceId: Int,
    val kind: String = "telegram",
    val mediaUrl: String? = null,
    val duration: Int? = null,
    val size: Long? = null,
)

@Serializable
class SeedSeason(val id: Int, val number: Int, val title: String? = null, val description: String? = null)

/** Episodes name their series by slug and take its section, genres, tags and rating. */
@Serializable
class SeedItem(
    val id: Int,
    val slug: String,
    val type: String,
    val title: String,
    val subtitle: String? = null,
    val description: String? = null,
    val posterUrl: String? = null,
    val bannerUrl: String? = null,
    val language: String? = null,
    val productionYear: Int? = null,
    val contentRating: String? = null,
    val section: String? = null,
    val genres: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val moods: List<String> = emptyList(),
    val publishedAt: String,
    val series: String? = null,
    val season: Int? = null,
    val episodeNumber: Int? = null,
    val seasons: List<SeedSeason> = emptyList(),
    val videos: List<SeedVideo> = emptyList(),
    val subtitles: List<ExternalPlayerSubtitleDto> = emptyList(),
)

/** A home row: the catalog filtered by type, section, genre or tag, newest first or most watched first. */
@Serializable
class SeedRow(
    val id: Int,
    val title: String,
    val slug: String,
    val description: String? = null,
    val placement: String,
    val maxItems: Int,
    val type: String? = null,
    val section: String? = null,
    val genre: String? = null,
    val tag: String? = null,
    val mostWatched: Boolean = false,
)

/** Times are minutes from the moment the stand-in starts, so the seed always has live, coming and ended matches. */
@Serializable
class SeedChannel(
    val id: Int,
    val name: String,
    val logoUrl: String? = null,
    val category: String,
    val quality: String? = null,
    val status: String = "active",
    val expiresInMinutes: Long,
)

@Serializable
class SeedEvent(
    val id: Int,
    val title: String,
    val homeTeamName: String,
    val awayTeamName: String,
    val homeTeamFlagUrl: String? = null,
    val awayTeamFlagUrl: String? = null,
    val details: String? = null,
    val channelIds: List<Int>,
    val startsInMinutes: Long,
    val durationMinutes: Long,
)

@Serializable
class SeedLiveSports(
    val channels: List<SeedChannel>,
    val events: List<SeedEvent>,
    val banners: List<LiveSportsBannerDto>,
    val homeCard: LiveSportsHomeCardDto,
)

@Serializable
class SeedAppUpdate(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkPath: String,
    val releaseNotes: String,
    val minimumVersionCode: Int,
)

@Serializable
class SeedNotification(
    val eventId: Int,
    val eventType: String,
    val title: String,
    val body: String,
    val contentSlug: String? = null,
    val liveSportsEventId: Int? = null,
    val minutesAgo: Long,
)

class HttpError(val status: Int, message: String) : Exception(message)

/** What the stand-in keeps per installation id; only register and token refresh make it known to heartbeat. */
class Installation {
    var registered = false
    var fcmToken: String? = null
    var appVersion: String? = null
    var appBuild: String? = null
    var permission = "unknown"
    var lastSeenAt: Instant = Instant.now()
    val started = mutableListOf<Int>()
    var preferences: MobileNotificationPreferencesDto? = null
    val seriesModes = sortedMapOf<Int, String>()
    val opened = mutableSetOf<Int>()
    val requests = mutableListOf<MobileSupportRequestItemDto>()
}

class BackendStandIn(private val seed: Seed) {
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    private val startedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private val bySlug = seed.items.associateBy { it.slug }
    private val byId = seed.items.associateBy { it.id }
    private val installations = mutableMapOf<String, Installation>()
    private val watchCounts = mutableMapOf<Int, Int>()
    private val logIds = mutableMapOf<Pair<String, Int>, Int>()
    private var nextRequestId = 1
    private lateinit var server: HttpServer

    /** Serves on 127.0.0.1; port 0 takes a free one. Returns the base URL, ending in '/'. */
    fun start(port: Int = 0): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/api/mobile/") { exchange -> handle(exchange) }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        // The server's one dispatcher thread runs every exchange, so the state needs no locking.
        val (status, body) = try {
            val path = exchange.requestURI.rawPath.removePrefix("/api/mobile/").split('/').map { decode(it) }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
            200 to route(exchange, exchange.requestMethod, path, query, exchange.requestBody.readBytes().decodeToString())
        } catch (error: Exception) {
            val status = when (error) {
                is HttpError -> error.status
                is IllegalArgumentException, is NoSuchElementException -> 400
                else -> 500
            }
            status to """{"error":${json.encodeToString(error.message ?: error.toString())}}"""
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, method: String, path: List<String>, query: Map<String, String>, body: String): String {
        val ratings = query["contentRatings"]?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val page = query["page"]?.toInt() ?: 1
        return when ("$method ${path.joinToString("/")}") {
            "GET app-update" -> encode(appUpdate(exchange))
            "GET bootstrap" -> encode(bootstrap())
            "GET home" -> encode(home(query["initialOnly"] == "true", ratings))
            "GET catalog" -> encode(
                catalog(page, query["limit"]?.toInt() ?: 20, query["contentType"], query["search"], query["section"], query["genre"], query["tag"], ratings),
            )
            "GET search" -> encode(search(query.getValue("q"), page, query["limit"]?.toInt() ?: 20, ratings))
            "POST ai/search" -> encode(aiSearch(json.decodeFromString(body)))
            "GET follow-ups" -> encode(followUps(installation(query.getValue("installationId")), query["limit"]?.toInt() ?: 30, ratings))
            "GET content/${path.getOrNull(1)}" -> encode(ContentDetailResponse(detail(item(path[1]))))
            "GET content/${path.getOrNull(1)}/recommendations" -> encode(recommendations(item(path[1]), ratings))
            "POST content-requests" -> encode(contentRequest(json.decodeFromString(body)))
            "POST support/requests" -> encode(supportRequest(json.decodeFromString(body)))
            "GET support/requests" -> encode(
                installation(query.getValue("installationId")).let { installation ->
                    MobileSupportRequestsResponseDto(query.getValue("installationId"), installation.requests.reversed().take(query["limit"]?.toInt() ?: 20))
                },
            )
            "POST watch/start" -> encode(watchStart(json.decodeFromString(body)))
            "POST watch/verify-source" -> encode(verifySource(json.decodeFromString(body)))
            "POST watch/handoff" -> encode(watchHandoff(json.decodeFromString(body)))
            "POST live-sports/handoff" -> encode(liveSportsHandoff(json.decodeFromString(body)))
            "POST heartbeat" -> encode(heartbeat(json.decodeFromString(body)))
            "POST notifications/register" -> encode(register(json.decodeFromString(body)))
            "POST notifications/token/refresh" -> encode(refreshToken(json.decodeFromString(body)))
            "GET notifications" -> encode(unreadNotifications(query.getValue("installationId"), query["limit"]?.toInt() ?: 30))
            "GET notifications/preferences" -> encode(preferences(query.getValue("installationId")))
            "PUT notifications/preferences" -> encode(updatePreferences(json.decodeFromString(body)))
            "GET notifications/series/preferences" -> encode(seriesPreferences(query.getValue("installationId"), query["seriesIds"]))
            "PUT notifications/series/${path.getOrNull(2)}" -> encode(updateSeriesPreference(path[2].toInt(), json.decodeFromString(body)))
            "POST notifications/opened" -> encode(notificationOpened(json.decodeFromString(body)))
            "GET live-sports/channels" -> encode(liveSportsPage())
            "GET live-sports/events/${path.getOrNull(2)}" -> encode(event(path[2].toInt()))
            else -> throw HttpError(404, "no route $method ${path.joinToString("/")}")
        }
    }

    private inline fun <reified T> encode(value: T): String = json.encodeToString(value)

    private fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)

    private fun item(slug: String): SeedItem = bySlug[slug] ?: throw HttpError(404, "no content $slug")

    private fun installation(id: String): Installation =
        installations.getOrPut(id) { Installation() }

    // Catalog

    private fun SeedItem.parent(): SeedItem? = series?.let { bySlug[it] }

    private fun SeedItem.sectionSlug() = section ?: parent()?.section

    private fun SeedItem.genreSlugs() = genres.ifEmpty { parent()?.genres.orEmpty() }

    private fun SeedItem.tagSlugs() = tags.ifEmpty { parent()?.tags.orEmpty() }

    private fun SeedItem.rating() = contentRating ?: parent()?.contentRating

    private fun SeedItem.allowedBy(ratings: List<String>) = ratings.isEmpty() || rating() == null || rating() in ratings

    private fun reference(list: List<TaxonomyItemDto>, slug: String) =
        list.first { it.slug == slug }.let { TaxonomyReferenceDto(it.id, it.name, it.slug) }

    private fun playback(item: SeedItem): PlaybackStateDto {
        val video = item.videos.firstOrNull()
        val source = seed.sources.firstOrNull { it.id == video?.sourceId }
        return PlaybackStateDto(
            available = video != null,
            reason = if (video != null) "ready" else if (item.type == "series") "open_an_episode" else "no_video",
            blocker = if (video != null || item.type == "series") null else "no_linked_video",
            playbackMode = seed.app.playbackMode,
            browserPlayability = "external_player_only",
            originAvailable = source?.reachable,
            originError = source?.reason,
            linkedVideoId = video?.id,
        )
    }

    private fun card(item: SeedItem): ContentCardDto {
        val parent = item.parent()
        val season = parent?.seasons?.firstOrNull { it.number == item.season }
        return ContentCardDto(
            id = item.id, slug = item.slug, type = item.type, title = item.title, subtitle = item.subtitle,
            description = item.description, posterUrl = item.posterUrl ?: parent?.posterUrl, bannerUrl = item.bannerUrl ?: parent?.bannerUrl,
            language = item.language ?: parent?.language, productionYear = item.productionYear ?: parent?.productionYear,
            contentRating = item.rating(), section = item.sectionSlug()?.let { reference(seed.sections, it) },
            genres = item.genreSlugs().map { reference(seed.genres, it) }, tags = item.tagSlugs().map { reference(seed.tags, it) },
            playback = playback(item),
            linkedVideo = item.videos.firstOrNull()?.let { video ->
                val source = seed.sources.first { it.id == video.sourceId }
                LinkedVideoDto(video.id, item.title, source.name, source.channelUsername, video.duration, video.size)
            },
            series = parent?.let { SeriesReferenceDto(it.id, it.slug, it.title) },
            season = season?.let { SeasonReferenceDto(it.id, it.number, it.title) },
            episodeNumber = item.episodeNumber,
            sortOrder = item.episodeNumber ?: seed.items.indexOf(item),
            publishedAt = item.publishedAt,
        )
    }

    private fun newestFirst(items: List<SeedItem>) = items.sortedWith(compareByDescending<SeedItem> { it.publishedAt }.thenByDescending { it.id })

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{M}\\p{N}]+")).filter { it.length >= 2 }

    private fun SeedItem.matchesText(search: String): Boolean {
        val haystack = listOfNotNull(title, subtitle, description, parent()?.title).joinToString(" ").lowercase()
        return words(search).all { it in haystack }
    }

    private fun matching(
        type: String?, search: String?, section: String?, genre: String?, tag: String?, ratings: List<String>,
    ): List<SeedItem> = newestFirst(
        seed.items.filter { item ->
            (if (type == null || type == "all") item.type != "episode" else item.type == type) &&
                (search.isNullOrBlank() || item.matchesText(search)) &&
                (section == null || item.sectionSlug() == section) &&
                (genre == null || genre in item.genreSlugs()) &&
                (tag == null || tag in item.tagSlugs()) &&
                item.allowedBy(ratings)
        },
    )

    private fun counted(list: List<TaxonomyItemDto>, items: List<SeedItem>, slugsOf: (SeedItem) -> List<String>) =
        list.map { taxonomy -> taxonomy.copy(count = items.count { taxonomy.slug in slugsOf(it) }) }

    private fun catalogPage(
        items: List<SeedItem>, page: Int, limit: Int, filters: CatalogFiltersDto,
    ) = CatalogPageResponse(
        items = items.drop((page - 1) * limit).take(limit).map(::card),
        total = items.size, page = page, limit = limit, hasMore = page * limit < items.size, filters = filters,
        sections = counted(seed.sections, items) { listOfNotNull(it.sectionSlug()) },
        genres = counted(seed.genres, items) { it.genreSlugs() },
        tags = counted(seed.tags, items) { it.tagSlugs() },
        contentRatings = seed.contentRatings,
    )

    private fun catalog(
        page: Int, limit: Int, type: String?, search: String?, section: String?, genre: String?, tag: String?, ratings: List<String>,
    ) = catalogPage(
        matching(type, search, section, genre, tag, ratings), page, limit,
        CatalogFiltersDto(type ?: "all", search.orEmpty(), section, genre, tag, ratings),
    )

    private fun search(q: String, page: Int, limit: Int, ratings: List<String>) = catalogPage(
        if (q.isBlank()) emptyList() else newestFirst(seed.items.filter { it.matchesText(q) && it.allowedBy(ratings) }),
        page, limit, CatalogFiltersDto("all", q, contentRatings = ratings),
    )

    private fun bootstrap(): BootstrapResponse {
        fun sectionsWith(type: String) = seed.sections.filter { section -> seed.items.any { it.type == type && it.section == section.slug } }
        return BootstrapResponse(
            app = seed.app,
            sections = counted(seed.sections, matching(null, null, null, null, null, emptyList())) { listOfNotNull(it.sectionSlug()) },
            genres = seed.genres, tags = seed.tags, contentRatings = seed.contentRatings,
            seriesCategories = sectionsWith("series"), movieCategories = sectionsWith("movie"),
        )
    }

    private fun home(initialOnly: Boolean, ratings: List<String>): HomeResponse {
        val rows = seed.rows.mapIndexed { index, row ->
            // The latest row takes every type, episodes too; the others filter like the catalog.
            val items = if (row.placement == "latest") {
                newestFirst(seed.items.filter { it.allowedBy(ratings) })
            } else {
                matching(row.type, null, row.section, row.genre, row.tag, ratings)
            }.let { if (row.mostWatched) it.sortedByDescending { item -> watchCounts[item.id] ?: 0 } else it }
            FeaturedRowDto(
                row.id, row.title, row.slug, row.description, row.placement, "public", index, row.maxItems,
                items.take(row.maxItems).map(::card),
            )
        }
        val plain = rows.filter { it.placement == "row" && it.items.isNotEmpty() }
        return HomeResponse(
            topBanner = seed.banner,
            spotlight = matching(null, null, null, null, null, ratings).firstOrNull { it.bannerUrl != null }?.let(::card),
            heroRow = rows.firstOrNull { it.placement == "hero" },
            latestRow = rows.firstOrNull { it.placement == "latest" },
            rows = if (initialOnly) plain.take(1) else plain,
            sections = bootstrap().sections,
        )
    }

    private fun watchAction(item: SeedItem): WatchActionDto {
        val video = item.videos.firstOrNull() ?: return WatchActionDto()
        return WatchActionDto(
            handoff = WatchHandoffDto(1, item.id, video.id, seed.app.playbackMode),
            availableQualities = if (item.videos.size < 2) emptyList() else item.videos.map {
                WatchQualityOptionDto(
                    it.label, it.label, it.id, isDefault = it === video, isSelected = it === video,
                    mediaUrl = it.mediaUrl, sourceId = it.sourceId, kind = it.kind,
                    providerKey = seed.sources.first { source -> source.id == it.sourceId }.name,
                )
            },
        )
    }

    private fun detail(item: SeedItem): ContentDetailDto {
        val card = card(item)
        val episodes = seed.items.filter { it.series == item.slug }
        return ContentDetailDto(
            card.id, card.slug, card.type, card.title, card.subtitle, card.description, card.posterUrl, card.bannerUrl,
            card.language, card.productionYear, card.contentRating, card.section, card.genres, card.tags, card.playback,
            card.linkedVideo, card.series, card.season, card.episodeNumber, card.sortOrder, card.publishedAt,
            seasons = item.seasons.map { season ->
                SeasonDetailDto(
                    season.id, season.number, season.title, season.description, "published", season.number,
                    episodes.filter { it.season == season.number }.sortedBy { it.episodeNumber }.map(::card),
                )
            },
            watchAction = watchAction(item),
        )
    }

    private fun recommendations(item: SeedItem, ratings: List<String>): ContentRecommendationsResponse {
        val own = item.parent() ?: item
        val candidates = matching(null, null, null, null, null, ratings).filter { it.id != own.id }
        val similar = candidates.map { it to it.genreSlugs().intersect(own.genreSlugs().toSet()).size }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        val section = candidates.filter { own.sectionSlug() != null && it.sectionSlug() == own.sectionSlug() }
        return ContentRecommendationsResponse(
            listOf(
                ContentRecommendationRowDto("similar", "محتوى مشابه", own.genreSlugs().joinToString("، ") { reference(seed.genres, it).name }, similar.take(12).map(::card)),
                ContentRecommendationRowDto("section", own.sectionSlug()?.let { reference(seed.sections, it).name } ?: "", null, section.take(12).map(::card)),
            ).filter { it.items.isNotEmpty() },
        )
    }

    private fun aiSearch(request: MobileAiAssistantRequestDto): MobileAiAssistantResponseDto {
        val typeWords = mapOf(
            "movie" to listOf("فيلم", "أفلام", "افلام", "movie", "movies", "film"),
            "series" to listOf("مسلسل", "مسلسلات", "series", "show"),
            "episode" to listOf("حلقة", "حلقات", "episode"),
        )
        val queryWords = words(request.query)
        val type = request.mode?.takeIf { it in typeWords } ?: typeWords.entries.firstOrNull { (_, list) -> queryWords.any { it in list } }?.key
        val keywords = queryWords.filter { word -> typeWords.values.none { word in it } && word.length >= 3 }
        val ratings = request.contentRatings?.split(',').orEmpty()
        var genre = ""
        var mood = ""
        var place = ""
        val scored = seed.items.filter { it.type != "episode" || type == "episode" }.filter { it.allowedBy(ratings) }.mapNotNull { item ->
            val labels = mutableListOf<String>()
            for (word in keywords) {
                val genreName = item.genreSlugs().map { reference(seed.genres, it).name }.firstOrNull { word in it.lowercase() || it.lowercase() in word }
                val sectionName = item.sectionSlug()?.let { reference(seed.sections, it).name }?.takeIf { word in it.lowercase() }
                val tagName = item.tagSlugs().map { reference(seed.tags, it).name }.firstOrNull { word in it.lowercase() }
                val moodName = item.moods.firstOrNull { word in it.lowercase() }
                when {
                    genreName != null -> labels += genreName.also { if (genre.isEmpty()) genre = it }
                    sectionName != null -> labels += sectionName.also { if (place.isEmpty()) place = it }
                    moodName != null -> labels += moodName.also { if (mood.isEmpty()) mood = it }
                    tagName != null -> labels += tagName
                    word in item.title.lowercase() -> labels += item.title
                }
            }
            labels.takeIf { it.isNotEmpty() }?.let { Triple(item, labels.size, labels.distinct().joinToString(" · ")) }
        }.sortedWith(compareByDescending<Triple<SeedItem, Int, String>> { it.second }.thenByDescending { it.first.publishedAt })
        fun result(entry: Triple<SeedItem, Int, String>) = entry.first.let { item ->
            val card = card(item)
            MobileAiAssistantResultDto(item.id, item.title, item.subtitle, item.type, entry.third, "content/${item.slug}", item.slug, card.posterUrl, card.bannerUrl)
        }
        val (results, nearby) = scored.partition { type == null || it.first.type == type }
        return MobileAiAssistantResponseDto(
            intent = if (request.mode == "mood" || mood.isNotEmpty()) "mood" else "catalog_search",
            query = request.query,
            filters = MobileAiAssistantFiltersDto(type ?: "all", genre, place, mood, keywords),
            provider = "catalog-match",
            warning = if (scored.isEmpty()) "no_match" else null,
            results = results.take(12).map(::result),
            nearbyResults = nearby.take(8).map(::result),
        )
    }

    private fun followUps(installation: Installation, limit: Int, ratings: List<String>): FollowUpsResponse {
        val followed = installation.started.mapNotNull { byId[it] }.map { it.parent() ?: it }.filter { it.type == "series" }.distinct()
        val next = newestFirst(seed.items.filter { item -> followed.any { it.slug == item.series } && item.id !in installation.started && item.allowedBy(ratings) })
        return FollowUpsResponse(next.take(limit).map(::card), next.size, followed.size)
    }

    // Watch and live sports

    private fun watchStart(request: WatchStartRequestDto): WatchStartResponseDto {
        val item = byId[request.contentId] ?: throw HttpError(404, "no content ${request.contentId}")
        watchCounts[item.id] = (watchCounts[item.id] ?: 0) + 1
        request.installationId?.let { installation(it).started += item.id }
        return WatchStartResponseDto(true, item.id)
    }

    private fun verifySource(request: VerifyDirectSourceRequestDto): VerifyDirectSourceResponseDto {
        val source = seed.sources.firstOrNull { it.id == request.sourceId } ?: throw HttpError(404, "no source ${request.sourceId}")
        return VerifyDirectSourceResponseDto(source.id, if (source.reachable) "healthy" else "unreachable", if (source.reachable) 200 else 503, source.reason)
    }

    private fun watchHandoff(request: WatchHandoffRequestDto): ExternalPlayerHandoffDto {
        val item = byId[request.contentId] ?: throw HttpError(404, "no content ${request.contentId}")
        val video = item.videos.firstOrNull { it.id == request.videoId } ?: throw HttpError(404, "no video ${request.videoId}")
        fun mediaUrl(it: SeedVideo) = it.mediaUrl ?: "media/videos/${it.id}.mp4"
        val card = card(item)
        return ExternalPlayerHandoffDto(
            request.contractVersion, item.id, video.id, request.playbackMode, item.title, item.parent()?.title ?: item.subtitle,
            card.bannerUrl ?: card.posterUrl, mediaUrl(video), UUID.randomUUID().toString(),
            item.videos.map { ExternalPlayerQualityDto(it.label, it.label, it.id, mediaUrl(it), UUID.randomUUID().toString(), it === item.videos.first(), it === video) },
            item.subtitles,
        )
    }

    private fun at(minutes: Long): Instant = startedAt.plus(minutes, ChronoUnit.MINUTES)

    private fun channel(seedChannel: SeedChannel): LiveSportsChannelDto {
        val expired = at(seedChannel.expiresInMinutes).isBefore(Instant.now())
        val available = seedChannel.status == "active" && !expired
        return LiveSportsChannelDto(
            seedChannel.id, seedChannel.name, seedChannel.logoUrl, seedChannel.category, seedChannel.quality,
            at(seedChannel.expiresInMinutes).toString(), seed.liveSports.channels.indexOf(seedChannel), seedChannel.status, expired, available,
            if (expired) "expired" else if (!available) seedChannel.status else null,
        )
    }

    private fun event(id: Int): LiveSportsEventDto {
        val event = seed.liveSports.events.firstOrNull { it.id == id } ?: throw HttpError(404, "no event $id")
        val starts = at(event.startsInMinutes)
        val ends = at(event.startsInMinutes + event.durationMinutes)
        val now = Instant.now()
        val status = if (now.isBefore(starts)) "upcoming" else if (now.isAfter(ends)) "ended" else "live"
        val options = event.channelIds.map { channelId -> channel(seed.liveSports.channels.first { it.id == channelId }) }
        val main = options.firstOrNull { it.playbackAvailable } ?: options.firstOrNull()
        return LiveSportsEventDto(
            event.id, main?.id, main?.name, main?.quality, main?.playbackAvailable == true && status != "ended", options,
            event.title, event.homeTeamName, event.awayTeamName, event.homeTeamFlagUrl, event.awayTeamFlagUrl, event.details,
            status, starts.toString(), ends.toString(), ends.toString(), seed.liveSports.events.indexOf(event), status == "ended",
        )
    }

    private fun liveSportsPage() = LiveSportsChannelsResponseDto(
        channels = seed.liveSports.channels.map(::channel),
        events = seed.liveSports.events.map { event(it.id) }.sortedBy { listOf("live", "upcoming", "ended").indexOf(it.status) },
        banners = seed.liveSports.banners.filter { it.status == "active" }.sortedBy { it.sortOrder },
        homeCard = seed.liveSports.homeCard,
    )

    private fun liveSportsHandoff(request: LiveSportsHandoffRequestDto): LiveSportsHandoffDto {
        val seedChannel = seed.liveSports.channels.firstOrNull { it.id == request.channelId } ?: throw HttpError(404, "no channel ${request.channelId}")
        val channel = channel(seedChannel)
        if (!channel.playbackAvailable) throw HttpError(409, "channel ${channel.id} is ${channel.unavailableReason}")
        val expiresAt = minOf(at(seedChannel.expiresInMinutes), Instant.now().plus(6, ChronoUnit.HOURS))
        return LiveSportsHandoffDto(1, "live", channel, UUID.randomUUID().toString(), expiresAt.truncatedTo(ChronoUnit.SECONDS).toString())
    }

    // Installations and notifications

    private fun register(request: PushInstallationRequestDto): PushInstallationResponseDto {
        val installation = installation(request.installationId)
        val tokenUpdated = !installation.registered || installation.fcmToken != request.fcmToken
        installation.registered = true
        installation.fcmToken = request.fcmToken ?: installation.fcmToken
        installation.appVersion = request.appVersion
        installation.appBuild = request.appBuild
        installation.permission = request.notificationPermission
        installation.lastSeenAt = Instant.now()
        return PushInstallationResponseDto(true, request.installationId, installation.permission != "denied", tokenUpdated)
    }

    private fun refreshToken(request: PushTokenRefreshRequestDto) = register(
        PushInstallationRequestDto(
            request.installationId, request.newFcmToken, "android", request.appVersion, request.appBuild, request.deviceLocale, request.notificationPermission,
        ),
    )

    private fun heartbeat(request: InstallationHeartbeatRequestDto): InstallationHeartbeatResponseDto {
        val installation = installations[request.installationId]?.takeIf { it.registered }
            ?: throw HttpError(404, "unknown installation ${request.installationId}")
        val versionChanged = request.appVersion != null && request.appVersion != installation.appVersion
        val buildChanged = request.appBuild != null && request.appBuild != installation.appBuild
        installation.appVersion = request.appVersion ?: installation.appVersion
        installation.appBuild = request.appBuild ?: installation.appBuild
        installation.permission = request.notificationPermission ?: installation.permission
        installation.lastSeenAt = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        return InstallationHeartbeatResponseDto(true, request.installationId, installation.lastSeenAt.toString(), versionChanged, buildChanged)
    }

    private fun preferences(installationId: String): MobileNotificationPreferencesDto {
        val installation = installation(installationId)
        return (installation.preferences ?: MobileNotificationPreferencesDto(installationId, true, true, true, "unknown"))
            .copy(notificationPermission = installation.permission)
    }

    private fun updatePreferences(request: UpdateMobileNotificationPreferencesRequestDto): MobileNotificationPreferencesDto {
        installation(request.installationId).preferences =
            MobileNotificationPreferencesDto(request.installationId, request.allowAll, request.allowMovies, request.allowSeriesEpisodes, "unknown")
        return preferences(request.installationId)
    }

    private fun seriesPreferences(installationId: String, seriesIds: String?): MobileSeriesNotificationPreferencesResponseDto {
        val wanted = seriesIds?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
        val modes = installation(installationId).seriesModes.filterKeys { wanted == null || it in wanted }
        return MobileSeriesNotificationPreferencesResponseDto(installationId, modes.map { (id, mode) -> MobileSeriesNotificationPreferenceDto(installationId, id, mode) })
    }

    private fun updateSeriesPreference(seriesId: Int, request: UpdateMobileSeriesNotificationPreferenceRequestDto): MobileSeriesNotificationPreferenceDto {
        if (byId[seriesId]?.type != "series") throw HttpError(404, "no series $seriesId")
        installation(request.installationId).seriesModes[seriesId] = request.mode
        return MobileSeriesNotificationPreferenceDto(request.installationId, seriesId, request.mode)
    }

    /** What the installation's settings let through: movies and episodes follow the general and per-series switches. */
    private fun delivered(installation: Installation, preferences: MobileNotificationPreferencesDto, event: SeedNotification): Boolean {
        val item = event.contentSlug?.let { bySlug[it] }
        return preferences.allowAll && when (item?.type) {
            "movie" -> preferences.allowMovies
            "episode" -> when (installation.seriesModes[item.parent()?.id] ?: "default") {
                "default" -> preferences.allowSeriesEpisodes
                "enabled" -> true
                else -> false
            }
            else -> true
        }
    }

    private fun unreadNotifications(installationId: String, limit: Int): MobileNotificationsResponseDto {
        val installation = installation(installationId)
        val preferences = preferences(installationId)
        val unread = seed.notifications.sortedBy { it.minutesAgo }
            .filter { it.eventId !in installation.opened && delivered(installation, preferences, it) }
        return MobileNotificationsResponseDto(
            installationId, unread.size,
            unread.take(limit).map { event ->
                val item = event.contentSlug?.let { bySlug[it] }
                val deeplink = when {
                    item != null -> "al-bajali-tv://content/${item.slug}?event_id=${event.eventId}"
                    event.liveSportsEventId != null -> "al-bajali-tv://live-sports/event/${event.liveSportsEventId}?event_id=${event.eventId}"
                    else -> "al-bajali-tv://home?event_id=${event.eventId}"
                }
                val createdAt = startedAt.minus(event.minutesAgo, ChronoUnit.MINUTES).toString()
                MobileNotificationItemDto(
                    logIds.getOrPut(installationId to event.eventId) { logIds.size + 1 }, event.eventId, event.eventType, event.title, event.body,
                    deeplink, item?.id, item?.type, item?.slug, createdAt, createdAt,
                )
            },
        )
    }

    private fun notificationOpened(request: NotificationOpenedRequestDto): NotificationOpenedResponseDto {
        if (seed.notifications.none { it.eventId == request.eventId }) throw HttpError(404, "no event ${request.eventId}")
        installation(request.installationId).opened += request.eventId
        return NotificationOpenedResponseDto(true, request.installationId, request.eventId, Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
    }

    // Support, content requests and the app update

    private fun supportRequest(request: CreateSupportRequestDto): CreateSupportRequestResponseDto {
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val id = nextRequestId++
        val attachments = listOfNotNull(request.attachment).map {
            val size = Base64.getMimeDecoder().decode(it.base64Data).size
            MobileSupportAttachmentDto(nextRequestId++, it.type, it.fileName, it.mimeType, size, "media/support/$id/${it.fileName ?: it.type}", now)
        }
        val item = MobileSupportRequestItemDto(
            id, request.category, "new", request.subject, request.message, request.contactName, request.contactInfo,
            createdAt = now, updatedAt = now, lastStatusChangedAt = now, attachments = attachments,
        )
        installation(request.installationId).requests += item
        return CreateSupportRequestResponseDto(true, item)
    }

    /** Stored as a "feature_request" support item; a title naming a catalog title is resolved to it at once. */
    private fun contentRequest(request: CreateContentRequestDto): CreateContentRequestResponseDto {
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val wanted = request.title.trim().lowercase()
        val match = seed.items.filter { it.type != "episode" && (request.contentType !in listOf("movie", "series") || it.type == request.contentType) }
            .firstOrNull { wanted.contains(it.title.lowercase()) || it.title.lowercase() == wanted }
        val item = MobileSupportRequestItemDto(
            nextRequestId++, "feature_request", if (match != null) "resolved" else "new", request.title.trim(), request.details.orEmpty(),
            contactInfo = request.contactInfo, contentItemId = match?.id, contentSlug = match?.slug, contentTitle = match?.title,
            resolutionType = match?.let { "catalog_match" }, createdAt = now, updatedAt = now, resolvedAt = match?.let { now }, lastStatusChangedAt = now,
        )
        installation(request.installationId).requests += item
        return CreateContentRequestResponseDto(true, item.id, item.status)
    }

    private fun appUpdate(exchange: HttpExchange): MobileAppUpdateDto {
        val build = exchange.requestHeaders.getFirst("X-Client-Build")?.toIntOrNull() ?: 0
        val update = seed.appUpdate
        return MobileAppUpdateDto(
            available = build < update.latestVersionCode,
            latestVersionCode = update.latestVersionCode,
            latestVersionName = update.latestVersionName,
            apkUrl = "http://${exchange.requestHeaders.getFirst("Host")}/${update.apkPath}",
            releaseNotes = update.releaseNotes,
            forceUpdate = build < update.minimumVersionCode,
        )
    }

    companion object {
        private val seedJson = Json { ignoreUnknownKeys = true }

        fun fromSeed(): BackendStandIn = BackendStandIn(
            seedJson.decodeFromString(
                BackendStandIn::class.java.classLoader.getResource("seed.json")!!.readText(),
            ),
        )

        /** Serves until stopped, on the port given as the first argument (default 3000). */
        @JvmStatic
        fun main(args: Array<String>) {
            println("Backend stand-in at " + fromSeed().start(args.firstOrNull()?.toInt() ?: 3000))
        }
    }
}
