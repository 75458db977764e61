/*
 * Tests the catalog browsing screens by reading the catalog URLs that the app requests from an
 * HttpServer started once for the class. Every request URI is kept in requests, and awaitCatalog
 * waits until one catalog URL carries all the given query parts; catalogPage chooses the items
 * from the query. Two latches let a test hold back replies to page-2 requests or to unfiltered
 * ones, and heldReplies counts handler threads waiting on them. With these, a test can release a
 * stale reply after a newer list is shown and check that it does not replace that list. Tests that
 * close a latch open it again in a finally block, because the latches are shared with later tests.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.solvidor.tv.MainActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseMoviesSeriesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Stays null until a test launches the activity, so closeActivity can run after any test.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeActivity() {
        scenario?.close()
    }

    @Test
    fun searchTextAndFiltersReachTheCatalogRequest() {
        // Each change should add its parameter to the next catalog request while keeping the
        // earlier ones: search first, then type, section and genre.
        openBrowse()
        compose.onNodeWithText("Search for movies, series, or episodes").performTextInput("moon")
        awaitCatalog("search=moon")
        compose.onNodeWithText("Type").performClick()
        // !isSelectable picks the option in the Type menu rather than the selectable drawer entry
        // named Movies.
        compose.onNode(hasText("Movies") and !isSelectable()).performClick()
        awaitCatalog("contentType=movie", "search=moon")
        compose.onNodeWithText("Sections").performClick()
        // Drama and Thriller are the only section and genre in catalogPage's replies, so the menus
        // list them from there.
        compose.onNodeWithText("Drama").performClick()
        awaitCatalog("section=drama", "contentType=movie", "search=moon")
        compose.onNodeWithText("Genres").performClick()
        compose.onNodeWithText("Thriller").performClick()
        awaitCatalog("genre=thriller", "section=drama", "contentType=movie", "search=moon")
        // Only requests after this index count, because the earlier filtered ones are still in the
        // shared list.
        val before = requests.size
        // The reset button can sit below the visible part, so it is scrolled into view first.
        compose.onNodeWithText("Reset filters").performScrollTo().performClick()
        compose.waitUntil(5_000) {
            // Success is a catalog request with none of the four parameters, meaning every filter
            // and the search text were cleared.
            requests.drop(before).any { it.startsWith(CATALOG) && listOf("genre=", "section=", "contentType=", "search=").none(it::contains) }
        }
    }

    @Test
    fun nextPageAppendsWithoutRepeats() {
        openBrowse()
        // Header, search field, toolbar and section title come first; near the end of page 1 the
        // grid asks for page 2, and then holds cards 1 to 14 once each (a repeated key stops the grid).
        scrollGridTo(12)
        // Page 1 ends at Title 10 with hasMore true, so scrolling near it must request page 2.
        awaitCatalog("page=2")
        // Page 2 replies with Titles 9 to 14, which overlap page 1 on 9 and 10; Title 14 appearing
        // shows the overlap was merged without stopping the grid.
        scrollGridTo(17)
        compose.onNodeWithText("Title 14").assertExists()
    }

    @Test
    fun aLateNextPageDoesNotReplaceANewSearchsTitles() {
        // Assigned before launch, so the first next-page reply waits until it is released in the
        // finally block.
        holdNextPage = CountDownLatch(1)
        try {
            openBrowse()
            scrollGridTo(12)
            // The page-2 request is now parked on the server.
            compose.waitUntil(5_000) { heldReplies.get() > 0 }
            // Scrolling back to the top makes the search field reachable.
            scrollGridTo(0)
            compose.onNodeWithText("Search for movies, series, or episodes").performTextInput("moon")
            // search=moon requests are not held, so Titles 30 and 31 appear while page 2 is still
            // pending.
            scrollGridTo("Title 30")
        } finally {
            // Opens the latch even if a step failed, so neither the held handler thread nor later
            // tests stay blocked.
            holdNextPage.countDown()
        }
        // The page-2 reply has been sent; the sleep gives the app time to handle it.
        compose.waitUntil(5_000) { heldReplies.get() == 0 }
        Thread.sleep(500)
        scrollGridTo("Title 30")
        // Title 1 is only in the unfiltered first page, so its absence shows the list from before
        // the search did not come back.
        compose.onNodeWithText("Title 1").assertDoesNotExist()
    }

    @Test
    fun moviesTabsComeFromBootstrapMovieCategories() {
        // The Movies tabs are the bootstrap's movieCategories, Action Films and Drama Films.
        openFromDrawer("Movies")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Drama Films")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Action Films").assertExists()
        compose.onNodeWithText("Drama Films").performClick()
        // A tab sends its slug as section, together with contentType=movie.
        awaitCatalog("contentType=movie", "section=drama-films")
    }

    @Test
    fun aLateUnfilteredReplyDoesNotReplaceTheTabsTitles() {
        // Holds every catalog reply that has no type, section or search, from the moment the
        // screen opens.
        holdUnfiltered = CountDownLatch(1)
        try {
            openFromDrawer("Movies")
            // Title 20 comes only from section=action-films, so finding it means the first tab's
            // filtered reply has already arrived.
            scrollGridTo("Title 20")
            compose.waitUntil(5_000) { heldReplies.get() > 0 }
            // The tab's delayed reload (after the search field's pause) is sent and answered first.
            compose.mainClock.advanceTimeBy(1_000)
            Thread.sleep(500)
            compose.waitForIdle()
        } finally {
            // Releases the unfiltered reply, which now reaches the app after the tab's reply.
            holdUnfiltered.countDown()
        }
        compose.waitUntil(5_000) { heldReplies.get() == 0 }
        Thread.sleep(500)
        scrollGridTo("Title 20")
        // Title 1 is only in the unfiltered page, so its absence shows the late reply did not
        // replace the tab's titles.
        compose.onNodeWithText("Title 1").assertDoesNotExist()
    }

    @Test
    fun seriesOpensOnTheTurkishCategory() {
        openFromDrawer("Series")
        // Turkish Series is the second series category, yet it must be the selected tab when the
        // screen opens.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Turkish Series") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        awaitCatalog("contentType=series", "section=turkish-series")
    }

    private fun openBrowse() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Matches the Browse entry inside a selectable group, not other nodes showing the same
        // word.
        compose.onNode(hasText("Browse") and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.SelectableGroup)))
            .performClick()
    }

    private fun openFromDrawer(label: String) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Navigation").performClick()
        compose.onNode(hasText(label) and isSelectable()).performClick()
    }

    /**
     * Retries for up to 5 s: performScrollToIndex throws while the grid is not composed yet, and
     * so does onNode when several nodes match, and runCatching turns each throw into false.
     */
    private fun scrollGridTo(index: Int) = compose.waitUntil(5_000) {
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(index) }.isSuccess
    }

    /**
     * Requiring a vertical scroll range leaves out horizontally scrolling lists that also offer
     * scroll-to-index.
     */
    private fun scrollGridTo(text: String) = compose.waitUntil(5_000) {
        runCatching {
            compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .performScrollToNode(hasText(text))
        }.isSuccess
    }

    /**
     * Any recorded catalog URL containing every part counts, in any order; requests from earlier
     * tests in the class are in the list too.
     */
    private fun awaitCatalog(vararg parts: String) = compose.waitUntil(5_000) {
        requests.any { request -> request.startsWith(CATALOG) && parts.all { it in request } }
    }

    companion object {
        private const val CATALOG = "/api/mobile/catalog"
        /**
         * Server threads write to this list while the test thread reads it, hence a copy-on-write
         * list.
         */
        private val requests = CopyOnWriteArrayList<String>()
        private lateinit var server: HttpServer
        /** Replies to catalog requests without type, section or search wait for it (open by default). */
        @Volatile private var holdUnfiltered = CountDownLatch(0)
        /** Replies to next-page requests wait for it (open by default). */
        @Volatile private var holdNextPage = CountDownLatch(0)
        /**
         * Raised before a handler waits on a latch and lowered after, so it counts replies
         * currently held.
         */
        private val heldReplies = AtomicInteger()

        /**
         * The id is the slug's length, so drama gives 5.
         */
        private fun taxonomy(name: String, slug: String) = """{"id":${slug.length},"name":"$name","slug":"$slug"}"""
        /**
         * A movie card whose title, slug and sortOrder follow the id, so 12 gives Title 12 and
         * title-12.
         */
        private fun card(id: Int) = """{"id":$id,"slug":"title-$id","type":"movie","title":"Title $id","genres":[],"tags":[],""" +
            """"playback":{"available":true,"reason":"ok","playbackMode":"external","browserPlayability":"none"},"sortOrder":$id}"""

        /**
         * Picks items by query, checked in this order: page=2 gives 9..14, section=action-films
         * gives 20..21, search=moon gives 30..31, and anything else gives 1..10. Only the 1..10
         * page reports hasMore, because it is the only range ending at 10. Every page claims 14 in
         * total and offers Drama and Thriller as filters.
         */
        private fun catalogPage(query: String): String {
            val second = "page=2" in query
            val ids = if (second) 9..14 else if ("section=action-films" in query) 20..21 else if ("search=moon" in query) 30..31 else 1..10
            return """{"items":[${ids.joinToString(",") { card(it) }}],"total":14,"page":${if (second) 2 else 1},"limit":40,""" +
                """"hasMore":${ids.last == 10},"filters":{"contentType":"all","search":""},"sections":[${taxonomy("Drama", "drama")}],""" +
                """"genres":[${taxonomy("Thriller", "thriller")}],"tags":[]}"""
        }

        /**
         * Two movie categories and two series categories, with Turkish Series second; the general
         * section, genre and tag lists are empty.
         */
        private val bootstrap = """{"app":{"nameAr":"a","nameEn":"a","playbackMode":"external","watchMode":"external"},""" +
            """"sections":[],"genres":[],"tags":[],"movieCategories":[${taxonomy("Action Films", "action-films")},""" +
            """${taxonomy("Drama Films", "drama-films")}],"seriesCategories":[${taxonomy("Drama Series", "drama-series")},""" +
            """${taxonomy("Turkish Series", "turkish-series")}]}"""

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 picks a free port, which then goes into the backend URL property.
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.rawPath
                requests += exchange.requestURI.toString()
                val query = exchange.requestURI.rawQuery.orEmpty()
                // Page-2 requests wait on holdNextPage even when filtered, and catalog requests
                // with none of contentType, section or search wait on holdUnfiltered. Both latches
                // are open unless a test replaces them.
                if (path == CATALOG && ("page=2" in query || listOf("contentType=", "section=", "search=").none(query::contains))) {
                    heldReplies.incrementAndGet()
                    (if ("page=2" in query) holdNextPage else holdUnfiltered).await()
                    heldReplies.decrementAndGet()
                }
                val body = when (path) {
                    CATALOG -> catalogPage(query)
                    "/api/mobile/bootstrap" -> bootstrap
                    else -> null
                }?.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                // A length of -1 tells HttpServer there is no body; it goes with the 404 sent for
                // paths other than catalog and bootstrap.
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            // A thread pool lets other requests be answered while one handler waits on a latch,
            // whereas the default executor runs handlers on the server's own thread.
            server.executor = Executors.newCachedThreadPool()
            server.start()
            // Set once for the class; the tests rely on the app taking its backend address from
            // this property.
            System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop(0)
            // Cleared so that later test classes do not reach a stopped server.
            System.clearProperty("solvidor.backend.url")
        }
    }
}
