/*
 * Checks HomeViewModel, built directly from the app container's repositories, plus one poster tap
 * through MainActivity, against a local HttpServer created for each test. Replies come from
 * routes, a map from path to a function of the request URI, so a test can change a route between
 * two view models. homeGate, when set, holds /api/mobile/home replies until it is released. await
 * steps Robolectric's main looper until the view model's state meets a condition. startServer sets
 * the bootstrap and live sports routes, and each test adds the home and catalog replies it needs.
 */
package com.solvidor.tv.feature.home

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.core.model.AppInfoDto
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogFiltersDto
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.FeaturedRowDto
import com.solvidor.tv.core.model.HomeResponse
import com.solvidor.tv.core.model.LiveSportsChannelsResponseDto
import com.solvidor.tv.core.model.LiveSportsHomeCardDto
import com.solvidor.tv.core.model.PlaybackStateDto
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.model.TaxonomyReferenceDto
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's screen and view model as the app joins them, against a local stand-in of the backend. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Port 0 takes a free port; each test instance gets its own server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Concurrent because server threads read routes while the test thread replaces them.
     */
    private val routes = ConcurrentHashMap<String, (URI) -> String>()
    /**
     * Null means home replies are sent at once; it is volatile because handler threads read it.
     */
    @Volatile private var homeGate: CountDownLatch? = null
    /**
     * Read anew on each use; the first test's second view model relies on it to reach the cache
     * that the first view model filled.
     */
    private val container get() = ApplicationProvider.getApplicationContext<SolviDorTvApplication>().container

    @Before
    fun startServer() {
        // A pool, so a home request parked on homeGate does not block the bootstrap or live sports
        // requests.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests += uri.toString()
            // Waits at most 10 s, so a gate left closed cannot hang the handler.
            if (uri.path == "/api/mobile/home") homeGate?.await(10, TimeUnit.SECONDS)
            // A path with no route gives a 404 with no body.
            val body = routes[uri.path]?.invoke(uri)?.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        // Set before any view model or activity is created in the test.
        System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
        routes["/api/mobile/bootstrap"] = { json.encodeToString(bootstrap()) }
        routes["/api/mobile/live-sports/channels"] = {
            json.encodeToString(LiveSportsChannelsResponseDto(homeCard = LiveSportsHomeCardDto(title = "Live now")))
        }
    }

    @After
    fun stopServer() {
        // Releases a held home request before stopping, so no handler stays parked.
        homeGate?.countDown()
        server.stop(0)
        System.clearProperty("solvidor.backend.url")
    }

    @Test
    fun cachedRowsShowFirstThenTheFreshHome() {
        // The first view model fills the cache with Old title.
        routes["/api/mobile/home"] = { json.encodeToString(home(card(1, "movie", "Old title"))) }
        val first = newViewModel()
        await { first.uiState.value.home?.latestRow?.items?.firstOrNull()?.title == "Old title" }
        // Waits until getCachedHome(initialOnly = false) returns a home, so the cache is in place
        // before the second view model reads it.
        await { runBlocking { container.catalogRepository.getCachedHome(initialOnly = false) } != null }

        // From here on the fresh home is held back, so the second view model can only show what
        // was cached.
        homeGate = CountDownLatch(1)
        routes["/api/mobile/home"] = { json.encodeToString(home(card(2, "movie", "Fresh title"))) }
        val second = newViewModel()
        await { second.uiState.value.home != null }
        val cached = second.uiState.value
        // The cached home appears with loading false while the fresh request is still held, and
        // the live sports card loads without waiting for it.
        assertEquals("Old title", cached.home?.latestRow?.items?.single()?.title)
        assertEquals(false, cached.loading)
        assertEquals("Live now", await { second.uiState.value.liveSportsHomeCard }.title)

        // Once released, the fresh home replaces the cached one, and a non-empty home leaves
        // fallbackCatalog null.
        homeGate?.countDown()
        await { second.uiState.value.home?.latestRow?.items?.single()?.title == "Fresh title" }
        assertEquals(null, second.uiState.value.fallbackCatalog)
    }

    @Test
    fun anEmptyHomeShowsTheFallbackCatalogPage() {
        // A home with no rows and no sections should make the view model load one catalog page
        // instead.
        routes["/api/mobile/home"] = { json.encodeToString(HomeResponse(rows = emptyList(), sections = emptyList())) }
        routes["/api/mobile/catalog"] = { json.encodeToString(page(card(3, "movie", "Catalog title"))) }
        val viewModel = newViewModel()
        val fallback = await { viewModel.uiState.value.fallbackCatalog }
        assertEquals("Catalog title", fallback.items.single().title)
        assertEquals(null, viewModel.uiState.value.error)
        // Exactly one catalog request is made, for page 1 with limit 12.
        assertEquals(listOf("/api/mobile/catalog?page=1&limit=12"), requests.filter { it.startsWith("/api/mobile/catalog") })
    }

    @Test
    fun turkishRowTakesTheTurkishCategoryAndItsNewestSeriesAndEpisodes() {
        // The row filters on the Turkish category's slug, turkish-series, while drama is a second
        // category the row must ignore.
        val turkish = TaxonomyItemDto(2, "مسلسلات تركية", "turkish-series")
        routes["/api/mobile/bootstrap"] = {
            json.encodeToString(bootstrap(listOf(TaxonomyItemDto(1, "دراما", "drama"), turkish)))
        }
        // This card appears both in home and in a catalog reply, yet it must show only once in the
        // row.
        val latestSeries = card(10, "series", "Latest series", "turkish-series", "2024-05-01")
        // Home also brings a movie in the Turkish section and a series in another section, and
        // neither is expected in the row.
        routes["/api/mobile/home"] = {
            json.encodeToString(
                home(latestSeries, card(11, "movie", "Turkish movie", "turkish-series"), card(12, "series", "Korean series", "korean")),
            )
        }
        // Series queries return an undated series; the other query returns an episode with a later
        // publishedAt, plus latestSeries.
        routes["/api/mobile/catalog"] = { uri ->
            if (uri.query.contains("contentType=series")) {
                json.encodeToString(page(card(13, "series", "Undated series", "turkish-series")))
            } else {
                json.encodeToString(page(card(14, "episode", "New episode", "turkish-series", "2024-06-01"), latestSeries))
            }
        }
        val viewModel = newViewModel()
        val row = await { viewModel.uiState.value.turkishSeriesLatestRow }
        // Expected order: the episode with the later publishedAt, then latestSeries, then the
        // undated series last.
        assertEquals(listOf("New episode", "Latest series", "Undated series"), row.items.map { it.title })
        val catalogQueries = requests.filter { it.startsWith("/api/mobile/catalog") }.map { URI(it).query }.toSet()
        // Exactly two catalog queries with limit 24 on the Turkish section, one of them limited to
        // series.
        assertEquals(
            setOf("page=1&limit=24&section=turkish-series", "page=1&limit=24&contentType=series&section=turkish-series"),
            catalogQueries,
        )
    }

    @Test
    fun aPosterOpensItsDetails() {
        routes["/api/mobile/home"] = { json.encodeToString(home(card(5, "movie", "Poster title"))) }
        shadowOf(ApplicationProvider.getApplicationContext<SolviDorTvApplication>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Poster title")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Poster title").performClick()
        // !isSelectable keeps the match to the details screen's own Details text rather than any
        // selectable node with that label.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Details") and !isSelectable()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Built by hand from the container, without an activity, so its state can be read directly.
     */
    private fun newViewModel() = HomeViewModel(container.catalogRepository, container.liveSportsRepository)

    /** Runs the main looper until value gives something other than null or false. */
    private fun <T : Any> await(value: () -> T?): T {
        // Up to 400 rounds with a 25 ms sleep each, about 10 s of sleep in all, idling the main
        // looper every round so that posted work runs.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // A Boolean condition passes only when true, and any other non-null value is returned
            // as it is.
            value()?.takeUnless { it == false }?.let { return it }
            Thread.sleep(25)
        }
        error("timed out")
    }

    private companion object {
        /**
         * encodeDefaults writes DTO fields left at their default values, so the served JSON holds
         * every field.
         */
        val json = Json { encodeDefaults = true }

        /**
         * When a section is given, its name and slug are both that string, and its id is the
         * card's id.
         */
        fun card(id: Int, type: String, title: String, section: String? = null, publishedAt: String? = null) = ContentCardDto(
            id = id,
            slug = "title-$id",
            type = type,
            title = title,
            section = section?.let { TaxonomyReferenceDto(id, it, it) },
            genres = emptyList(),
            tags = emptyList(),
            playback = PlaybackStateDto(true, "ready", playbackMode = "external", browserPlayability = "none"),
            sortOrder = id,
            publishedAt = publishedAt,
        )

        /**
         * The given cards form the home's latest row, with no other rows or sections.
         */
        fun home(vararg latest: ContentCardDto) = HomeResponse(
            latestRow = FeaturedRowDto(1, "Latest", "latest", null, "mobile_home", "published", 1, 12, latest.toList()),
            rows = emptyList(),
            sections = emptyList(),
        )

        /**
         * One page holding the given items, whose count is taken from their number.
         */
        fun page(vararg items: ContentCardDto) =
            CatalogPageResponse(items.toList(), items.size, 1, 24, false, CatalogFiltersDto("all", ""), emptyList(), emptyList(), emptyList())

        /**
         * Series categories default to none, and the Turkish row test overrides them.
         */
        fun bootstrap(seriesCategories: List<TaxonomyItemDto> = emptyList()) = BootstrapResponse(
            app = AppInfoDto("تطبيق", "App", "external", "external"),
            sections = emptyList(),
            genres = emptyList(),
            tags = emptyList(),
            seriesCategories = seriesCategories,
        )
    }
}
