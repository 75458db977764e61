/*
 * Drives the search, favorites and follow-ups screens through MainActivity against an in-process
 * HttpServer started once for the class. Before any test, the server points the app at itself
 * through the solvidor.backend.url system property. It records each request's path and query in
 * the shared requests list. It answers search, catalog and follow-ups from a fixed set of cards
 * and every other path with 404. Tests read the recorded requests through searches() to tell
 * whether words went to search or to catalog, and step the compose main clock past the typing
 * pause. holdNight lets one test delay the reply to "night".
 */
package com.solvidor.tv.feature

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.core.model.CatalogFiltersDto
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.FollowUpsResponse
import com.solvidor.tv.core.model.PlaybackStateDto
import com.solvidor.tv.core.model.SeriesReferenceDto
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFavoritesFollowUpsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SolviDorTvApplication>()

    /**
     * Kept so closeApp can close it; it stays null in tests that never launch the app.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Closed after each test, so that no screen of it (a focused text field's cursor) runs on into the next. */
    @After
    fun closeApp() {
        scenario?.close()
    }

    private fun launchApp() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @Before
    fun setUp() {
        // requests lives in the companion and outlasts each test, so it is emptied before every
        // test.
        requests.clear()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun aChipAndTypedWordsSearchOrBrowseTheCatalogAndAResultOpensBySlug() {
        openSearch()
        // The chip browses the catalog with contentType=movie and no words, which is why
        // searches() is still empty afterwards.
        scrollTo("الأفلام")
        compose.onNodeWithText("الأفلام").performClick()
        scrollTo("Night Train")
        assertEquals("movie", requests.last { it.path == "catalog" }.parameters["contentType"])
        assertEquals(emptyList<Pair<String, String>>(), searches())

        // Scrolling back to the top brings the text field into the composition before it is
        // cleared.
        searchGrid().performScrollToIndex(0)
        compose.onNode(hasSetTextAction()).performTextClearance()
        // "ep" inside a word is no episode word: the word is searched as free text.
        typeAndPause("deep")
        compose.waitUntil(5_000) { searches().lastOrNull() == ("search" to "deep") }
        compose.onNode(hasSetTextAction()).performTextClearance()
        // Plain words go to the search path: "desert" matches Desert Road and Desert Kings.
        typeAndPause("desert")
        scrollTo("Desert Kings")
        assertEquals("search" to "desert", searches().last())

        // The query becomes "desert movie". The type word leaves the text and becomes
        // contentType=movie on a catalog request with search=desert, which the server answers with
        // Desert Road only.
        typeAndPause(" movie")
        scrollTo("Desert Road")
        assertEquals("catalog" to "desert", searches().last())
        assertEquals("movie", requests.last { it.path == "catalog" }.parameters["contentType"])

        compose.onNodeWithText("Desert Road").performClick()
        waitForRequest("content/desert-road")
    }

    @Test
    fun aLateReplyToAnEarlierQueryDoesNotReplaceTheCurrentResults() {
        // A latch of count 1 makes the server's handler block on the reply to q=night until it is
        // counted down.
        holdNight = CountDownLatch(1)
        try {
            openSearch()
            typeAndPause("night")
            compose.waitUntil(5_000) { searches().lastOrNull() == ("search" to "night") }
            compose.onNode(hasSetTextAction()).performTextClearance()
            typeAndPause("desert")
            scrollTo("Desert Kings")
        } finally {
            // Released in finally, so the server thread is not left waiting when a step above
            // fails.
            holdNight.countDown()
        }
        // Gives the late "night" reply time to arrive; the grid must still show Desert Kings, and
        // Night Train must never appear.
        Thread.sleep(500)
        scrollTo("Desert Kings")
        compose.onNodeWithText("Night Train").assertDoesNotExist()
    }

    @Test
    fun oneLetterShowsTheMinimumHintAndASearchWaitsForTheTypingPause() {
        openSearch()
        type("d")
        compose.onNodeWithText("Type at least 2 characters to start searching.").assertExists()
        // With auto-advance off, the clock moves only when the test advances it, so the pause can
        // be crossed in steps.
        compose.mainClock.autoAdvance = false
        type("e")
        // At 1,100 ms after the second letter, the app still waits and nothing has been sent. At
        // 1,300 ms, after the next 200, one search with q=de goes out, so the pause lies between
        // the two.
        compose.mainClock.advanceTimeBy(1_100)
        compose.onNodeWithText("Waiting for you to finish typing…").assertExists()
        assertEquals(emptyList<Pair<String, String>>(), searches())
        compose.mainClock.advanceTimeBy(200)
        compose.waitUntil(5_000) { searches() == listOf("search" to "de") }
    }

    @Test
    fun favoritesShowTypeTabsWithCountsAndRemoveAnItem() {
        val store = app.container.favoritesStore
        // All four cards are added before launch, so the screen reads them as it starts.
        cards.forEach(store::toggle)
        launchApp()
        openFromDrawer("Favorites")
        // The counts follow the cards: 4 in all, 1 episode, and 2 movies among a movie pair, a
        // series and an episode.
        compose.onNodeWithText("الكل (4)").assertExists()
        compose.onNodeWithText("الحلقات (1)").assertExists()
        compose.onNodeWithText("الأفلام (2)").performClick()
        compose.onNodeWithText("Desert Kings").assertDoesNotExist()

        // Clicks the clickable node inside Night Train's item. The movie count falling to 1 and
        // the store no longer holding night-train show that this removed it.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Night Train"))).performClick()
        compose.onNodeWithText("الأفلام (1)").assertExists()
        assertEquals(listOf("desert-kings", "desert-kings-3", "desert-road"), store.favorites.value.map { it.slug }.sorted())
        compose.onNodeWithText("Desert Road").performClick()
        waitForRequest("content/desert-road")
    }

    @Test
    fun followUpsOpenAnEpisodeBySlug() {
        launchApp()
        openFromDrawer("Follow-ups")
        waitForText("Desert Kings Episode 4")
        compose.onNodeWithText("Desert Kings Episode 4").performClick()
        waitForRequest("content/desert-kings-4")
    }

    private fun openSearch() {
        launchApp()
        compose.onNode(hasText("Search") and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.SelectableGroup)))
            .performClick()
    }

    private fun openFromDrawer(title: String) {
        compose.onNodeWithContentDescription("Navigation").performClick()
        compose.onNode(hasText(title) and isSelectable()).performClick()
    }

    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    private fun typeAndPause(text: String) {
        type(text)
        // 1,300 ms lies past the typing pause, which 1,100 ms does not reach.
        compose.mainClock.advanceTimeBy(1_300)
    }

    /**
     * The grid is the node that can scroll to an index and has a vertical scroll range.
     */
    private fun searchGrid() =
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /** Waits until the search grid, scrolled, shows [text] whole. */
    private fun scrollTo(text: String) = compose.waitUntil(5_000) {
        // performScrollToNode throws until a matching node exists; runCatching turns that into a
        // retry for up to 5 s.
        runCatching { searchGrid().performScrollToNode(hasText(text)) }.isSuccess
    }

    /** The details screen of the opened title asks the backend for it by its slug. */
    private fun waitForRequest(path: String) = compose.waitUntil(5_000) { requests.any { it.path == path } }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The search and catalog requests that sent words (not home's rows), each as its path and the words. */
    private fun searches() = requests.mapNotNull { request ->
        (request.parameters["q"] ?: request.parameters["search"])?.let { request.path to it }
    }

    /**
     * Query values are stored exactly as sent, without URL decoding.
     */
    private class Request(val path: String, val parameters: Map<String, String>)

    companion object {
        private val requests = CopyOnWriteArrayList<Request>()
        private lateinit var server: HttpServer
        /**
         * encodeDefaults writes fields that hold their default values too, so every field reaches
         * the app in full.
         */
        private val json = Json { encodeDefaults = true }
        /** Replies to a search for "night" wait for it (open by default). */
        @Volatile private var holdNight = CountDownLatch(0)

        /**
         * Episodes get a series reference to desert-kings with id 3; sortOrder follows the id.
         */
        private fun card(id: Int, slug: String, type: String, title: String) = ContentCardDto(
            id = id, slug = slug, type = type, title = title, genres = emptyList(), tags = emptyList(),
            playback = PlaybackStateDto(true, "ready", playbackMode = "external", browserPlayability = "none"),
            series = if (type == "episode") SeriesReferenceDto(3, "desert-kings", "Desert Kings") else null, sortOrder = id,
        )

        private val cards = listOf(
            card(1, "desert-road", "movie", "Desert Road"),
            card(2, "night-train", "movie", "Night Train"),
            card(3, "desert-kings", "series", "Desert Kings"),
            card(4, "desert-kings-3", "episode", "Desert Kings Episode 3"),
        )

        /**
         * One page holding all the given items: the total equals their count, it is page 1 with a
         * page size of 20, and there are no further pages.
         */
        private fun page(items: List<ContentCardDto>) = json.encodeToString(
            CatalogPageResponse(items, items.size, 1, 20, false, CatalogFiltersDto("all", ""), emptyList(), emptyList(), emptyList()),
        )

        /**
         * Null words become "", which splits to [""], a string every title contains, so a request
         * without words matches every card of the type. Otherwise each space-separated word must
         * appear in the title, ignoring case: with type movie and "desert", only Desert Road
         * matches.
         */
        private fun matching(type: String?, words: String?) = cards.filter { item ->
            (type == null || item.type == type) && words.orEmpty().split(' ').all { item.title.contains(it, ignoreCase = true) }
        }

        /** A local backend: search, catalog and follow-ups answer from [cards], every other path with 404. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Port 0 lets the system pick a free port, which is read back when the property is
            // set.
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.path.removePrefix("/api/mobile/")
                // Each pair splits at the first '='. A part with no '=' maps to itself, because
                // substringAfter returns the whole string when the delimiter is missing, and an
                // empty query gives a single "" key.
                val parameters = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
                requests += Request(path, parameters)
                // Only this handler thread blocks; the cached thread pool keeps serving other
                // requests meanwhile.
                if (parameters["q"] == "night") holdNight.await()
                val body = when (path) {
                    "search" -> page(matching(null, parameters["q"]))
                    "catalog" -> page(matching(parameters["contentType"], parameters["search"]))
                    "follow-ups" -> json.encodeToString(FollowUpsResponse(listOf(card(5, "desert-kings-4", "episode", "Desert Kings Episode 4")), 1, 1))
                    else -> null
                }?.toByteArray()
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { bytes -> exchange.responseBody.use { it.write(bytes) } }
                exchange.close()
            }
            server.executor = Executors.newCachedThreadPool()
            server.start()
            // Set before any test launches the app, so the app's requests come to this server.
            System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server.stop(0)
        }
    }
}
