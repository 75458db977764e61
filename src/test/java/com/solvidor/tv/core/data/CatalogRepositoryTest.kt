/*
 * Exercises the app's own CatalogRepository, with its real preference store and installation id,
 * against a LocalBackend started once for the class. The tests check that a failed home request
 * falls back to the cached response only while the selected content ratings are unchanged. They
 * also check that the selected ratings are normalised and sent with catalog and AI-assistant
 * requests. Each test clears the recorded requests first and then inspects only the requests its
 * own calls made.
 */
package com.solvidor.tv.core.data

import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.testing.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    private val container = ApplicationProvider.getApplicationContext<SolviDorTvApplication>().container
    private val contentPreferences = container.contentPreferencesStore
    private val repository = container.catalogRepository

    @Before
    fun forgetEarlierRequests() = backend.requests.clear()

    @Test
    fun homeFallsBackToTheCacheOfTheSameRatingsWhenTheBackendFails() = runBlocking {
        backend.respond(
            "/api/mobile/home",
            200,
            """{"rows":[],"sections":[],"spotlight":{"id":1,"slug":"a","type":"movie","title":"A","posterUrl":"/posters/a.jpg",
               "genres":[],"tags":[],"sortOrder":0,"playback":{"available":true,"reason":"ok","playbackMode":"direct","browserPlayability":"ok"}}}""",
        )
        val fresh = repository.getHome()
        // A relative poster path is resolved against the backend base URL: "/posters/a.jpg"
        // becomes baseUrl + "posters/a.jpg".
        assertEquals("${backend.baseUrl}posters/a.jpg", fresh.spotlight?.posterUrl)

        backend.respond("/api/mobile/home", 503)
        // With the backend failing with 503, the earlier response comes back unchanged from the
        // cache.
        assertEquals(fresh, repository.getHome())

        // Once the ratings change, the cached response no longer applies, so the 503 reaches the
        // caller as an HttpException.
        contentPreferences.setSelectedContentRatings(setOf("PG"))
        assertEquals(503, runCatching { repository.getHome() }.exceptionOrNull().let { (it as HttpException).code() })
        // Three home requests in all (fresh, failed with cache, failed without), so a cache hit
        // after a failure still went to the network first.
        assertEquals(3, backend.requestsTo("/api/mobile/home").size)
    }

    @Test
    fun contentRatingsAreNormalisedAndSentWithListingAndAssistantRequests() = runBlocking {
        // The input mixes case, spaces, an underscore, a missing hyphen and a blank entry.
        contentPreferences.setSelectedContentRatings(setOf("tv pg", "TV_14", " pg ", "tvma", " "))
        // The blank entry is dropped, the rest are upper-cased and hyphenated and kept sorted: "
        // pg " gives "PG", "TV_14" gives "TV-14" and "tvma" gives "TV-MA".
        assertEquals(listOf("PG", "TV-14", "TV-MA", "TV-PG"), contentPreferences.selectedContentRatings.value.toList())

        // No reply is set for these paths, so the outcomes are ignored; only the requests sent are
        // checked.
        runCatching { repository.getCatalog(contentType = "movie", query = "night") }
        runCatching { repository.searchWithAiAssistant("something calm") }

        val catalogQuery = backend.requestsTo("/api/mobile/catalog").single().query.orEmpty()
        assertTrue(catalogQuery, catalogQuery.contains("search=night"))
        assertTrue(catalogQuery, catalogQuery.contains("contentRatings=PG,TV-14,TV-MA,TV-PG"))
        val assistantBody = backend.requestsTo("/api/mobile/ai/search").single().body
        // The assistant request carries the ratings as one comma-separated JSON string, alongside
        // the installation id.
        assertTrue(assistantBody, assistantBody.contains("\"contentRatings\":\"PG,TV-14,TV-MA,TV-PG\""))
        assertTrue(assistantBody, assistantBody.contains("\"installationId\":\"${container.installationIdStore.installationId}\""))
    }

    companion object {
        // Started before the application, whose start already calls the backend.
        private lateinit var backend: LocalBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = LocalBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.close()
    }
}
