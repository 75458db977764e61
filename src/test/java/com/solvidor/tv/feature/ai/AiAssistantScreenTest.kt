package com.solvidor.tv.feature.ai

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.core.model.MobileAiAssistantFiltersDto
import com.solvidor.tv.core.model.MobileAiAssistantRequestDto
import com.solvidor.tv.core.model.MobileAiAssistantResponseDto
import com.solvidor.tv.core.model.MobileAiAssistantResultDto
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AiAssistantScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        searches.clear()
        val app = ApplicationProvider.getApplicationContext<SolviDorTvApplication>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Navigation").performClick()
        compose.onNode(hasText("Smart search") and isSelectable()).performClick()
    }

    @Test
    fun typedQueryShowsResultsAndNearbyResultsApartAndAResultOpensDetails() {
        compose.onNode(hasSetTextAction() and hasText("اكتب مزاجك أو ما تريد مشاهدته")).performTextInput("درا")
        compose.onNodeWithText("ابدأ البحث").performClick()
        waitForText("Road North")
        assertEquals(listOf("درا" to "auto"), searches)
        val tops = listOf("Search results", "Valley Shadows", "اقتراحات قريبة", "Road North")
            .map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)

        compose.onNodeWithText("Road North").performClick()
        waitForText("Details")
    }

    @Test
    fun emptyQuerySendsNothingAndAPresetSearchesItsOwnQuery() {
        compose.onNodeWithText("ابدأ البحث").performClick()
        compose.onNodeWithText("أريد مسلسل تركي رومانسي").performClick()
        compose.waitUntil(5_000) { searches.isNotEmpty() }
        compose.waitForIdle()
        assertEquals(listOf("أريد مسلسل تركي رومانسي" to "auto"), searches)
    }

    @Test
    fun moodGuideSearchesAListedMoodOrATypedOneWithAContentKind() {
        compose.onNodeWithText("حسب مزاجي اليوم").performClick()
        compose.onNodeWithText("مرهق").performClick()
        waitForText("مسلسلات تركية")
        compose.onNodeWithText("مسلسلات تركية").performClick()
        compose.waitUntil(5_000) { searches.size == 1 }

        compose.onNodeWithText("حسب مزاجي اليوم").performClick()
        compose.onNodeWithText("اكتب مزاجك").performClick()
        compose.onNode(hasSetTextAction() and hasText("اكتب مزاجك")).performTextInput("سعيد")
        compose.onNodeWithText("اعرض الاقتراحات").performClick()
        compose.onNodeWithText("اكتب نوع المحتوى").performClick()
        compose.onNode(hasSetTextAction() and hasText("اكتب نوع المحتوى أو القسم")).apply {
            performTextInput("كوميدي")
            performImeAction()
        }
        compose.waitUntil(5_000) { searches.size == 2 }
        assertEquals(listOf("مرهق مسلسلات تركية" to "mood", "سعيد كوميدي" to "mood"), searches)
    }

    @Test
    fun typedGuideForSeriesSearchesTheGenreWithASectionInSeriesMode() {
        compose.onNodeWithText("أبحث عن مسلسل").performClick()
        waitForText("دراما")
        compose.onNodeWithText("دراما").performClick()
        compose.onNodeWithText("مسلسلات تركية").performClick()
        compose.waitUntil(5_000) { searches.isNotEmpty() }
        assertEquals(listOf("دراما مسلسلات تركية" to "series"), searches)
        assertTrue(compose.onAllNodes(hasText("مسلسلات تركية")).fetchSemanticsNodes().isEmpty())
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    companion object {
        /** Each POST ai/search as the query and mode it sent. */
        private val searches = CopyOnWriteArrayList<Pair<String, String?>>()
        private lateinit var server: HttpServer
        private val json = Json { ignoreUnknownKeys = true }

        private fun result(id: Int, slug: String, title: String) =
            MobileAiAssistantResultDto(id, title, null, "series", "دراما", "content/$slug", slug)

        private val bootstrap = """{"app":{"nameAr":"","nameEn":"","playbackMode":"","watchMode":""},""" +
            """"sections":[{"id":1,"name":"مسلسلات تركية","slug":"turkish"}],"genres":[{"id":1,"name":"دراما","slug":"drama"}],""" +
            """"tags":[],"seriesCategories":[{"id":1,"name":"مسلسلات تركية","slug":"turkish"}]}"""

        /** A local backend: bootstrap and ai/search answer, every other path with 404. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val body = when (exchange.requestURI.path.removePrefix("/api/mobile/")) {
                    "bootstrap" -> bootstrap
                    "ai/search" -> json.decodeFromString<MobileAiAssistantRequestDto>(exchange.requestBody.reader().readText())
                        .let { request ->
                            searches += request.query to request.mode
                            json.encodeToString(
                                MobileAiAssistantResponseDto(
                                    "catalog_search", request.query, MobileAiAssistantFiltersDto("all"), "test",
                                    results = listOf(result(1, "valley-shadows", "Valley Shadows")),
                                    nearbyResults = listOf(result(2, "road-north", "Road North")),
                                ),
                            )
                        }
                    else -> null
                }?.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { bytes -> exchange.responseBody.use { it.write(bytes) } }
                exchange.close()
            }
            server.start()
            System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server.stop(0)
        }
    }
}
