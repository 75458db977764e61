package com.solvidor.tv.feature.browse

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.feature.movies.MoviesTabsScreen
import com.solvidor.tv.feature.series.SeriesTabsScreen
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrowseMoviesSeriesTest {
    // The screens are shown in a plain ComponentActivity, which the app's manifest does not list.
    @get:Rule(order = 0)
    val registerActivity = TestRule { base, _ ->
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        base
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val repository = CatalogRepository()

    @Test
    fun searchTextAndFiltersReachTheCatalogRequest() {
        compose.setContent { BrowseScreen(repository = repository, onOpenDetails = {}) }
        compose.onNodeWithText("Search for movies, series, or episodes").performTextInput("moon")
        awaitCatalog("search=moon")
        compose.onNodeWithText("Type").performClick()
        compose.onNodeWithText("Movies").performClick()
        awaitCatalog("contentType=movie", "search=moon")
        compose.onNodeWithText("Sections").performClick()
        compose.onNodeWithText("Drama").performClick()
        awaitCatalog("section=drama", "contentType=movie", "search=moon")
        compose.onNodeWithText("Genres").performClick()
        compose.onNodeWithText("Thriller").performClick()
        awaitCatalog("genre=thriller", "section=drama", "contentType=movie", "search=moon")
        val before = requests.size
        compose.onNodeWithText("Reset filters").performScrollTo().performClick()
        compose.waitUntil(5_000) {
            requests.drop(before).any { it.startsWith(CATALOG) && listOf("genre=", "section=", "contentType=", "search=").none(it::contains) }
        }
    }

    @Test
    fun nextPageAppendsWithoutRepeats() {
        compose.setContent { BrowseScreen(repository = repository, onOpenDetails = {}) }
        compose.waitUntil(5_000) { requests.any { it.startsWith(CATALOG) } }
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(12)
        awaitCatalog("page=2")
        val viewModel = ViewModelProvider(compose.activity)["browse::all::-", BrowseViewModel::class.java]
        compose.waitUntil(5_000) { viewModel.uiState.value.run { !loadingMore && !hasMore } }
        assertEquals((1..14).toList(), viewModel.uiState.value.items.map { it.id })
    }

    @Test
    fun moviesTabsComeFromBootstrapMovieCategories() {
        compose.setContent { MoviesTabsScreen(repository = repository, onOpenDetails = {}) }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Drama Films")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Action Films").assertExists()
        compose.onNodeWithText("Drama Films").performClick()
        awaitCatalog("contentType=movie", "section=drama-films")
    }

    @Test
    fun seriesOpensOnTheTurkishCategory() {
        compose.setContent { SeriesTabsScreen(repository = repository, onOpenDetails = {}) }
        awaitCatalog("contentType=series", "section=turkish-series")
        compose.onNode(hasText("Turkish Series") and isSelected()).assertExists()
    }

    private fun awaitCatalog(vararg parts: String) = compose.waitUntil(5_000) {
        requests.any { request -> request.startsWith(CATALOG) && parts.all { it in request } }
    }

    companion object {
        private const val CATALOG = "/api/mobile/catalog"
        private val requests = CopyOnWriteArrayList<String>()
        private lateinit var server: HttpServer

        private fun taxonomy(name: String, slug: String) = """{"id":${slug.length},"name":"$name","slug":"$slug"}"""
        private fun card(id: Int) = """{"id":$id,"slug":"title-$id","type":"movie","title":"Title $id","genres":[],"tags":[],""" +
            """"playback":{"available":true,"reason":"ok","playbackMode":"external","browserPlayability":"none"},"sortOrder":$id}"""

        private fun catalogPage(query: String): String {
            val second = "page=2" in query
            val ids = if (second) 9..14 else 1..10
            return """{"items":[${ids.joinToString(",") { card(it) }}],"total":14,"page":${if (second) 2 else 1},"limit":40,""" +
                """"hasMore":${!second},"filters":{"contentType":"all","search":""},"sections":[${taxonomy("Drama", "drama")}],""" +
                """"genres":[${taxonomy("Thriller", "thriller")}],"tags":[]}"""
        }

        private val bootstrap = """{"app":{"nameAr":"a","nameEn":"a","playbackMode":"external","watchMode":"external"},""" +
            """"sections":[],"genres":[],"tags":[],"movieCategories":[${taxonomy("Action Films", "action-films")},""" +
            """${taxonomy("Drama Films", "drama-films")}],"seriesCategories":[${taxonomy("Drama Series", "drama-series")},""" +
            """${taxonomy("Turkish Series", "turkish-series")}]}"""

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.rawPath
                requests += exchange.requestURI.toString()
                val body = when (path) {
                    CATALOG -> catalogPage(exchange.requestURI.rawQuery.orEmpty())
                    "/api/mobile/bootstrap" -> bootstrap
                    else -> null
                }?.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            server.start()
            System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop(0)
            System.clearProperty("solvidor.backend.url")
        }
    }
}
