/*
 * Drives the smart search screen through MainActivity against a LocalBackend shared by the whole
 * class, and checks what each search sends and what it shows. The backend starts once in
 * startBackend with a bootstrap reply and a default search reply. Before every test, setUp clears
 * the recorded requests and opens the screen from the navigation drawer. searches() turns each
 * recorded search request into its query and mode pair, which the tests compare with what was
 * typed or picked. A test that swaps the search reply restores the default one, because routes
 * outlive each test.
 */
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
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.core.model.MobileAiAssistantFiltersDto
import com.solvidor.tv.core.model.MobileAiAssistantRequestDto
import com.solvidor.tv.core.model.MobileAiAssistantResponseDto
import com.solvidor.tv.core.model.MobileAiAssistantResultDto
import com.solvidor.tv.testing.LocalBackend
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.Json
import org.junit.After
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

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // The backend lives in the companion object, so requests from earlier tests are dropped
        // here; otherwise searches() would count them too.
        backend.requests.clear()
        val app = ApplicationProvider.getApplicationContext<SolviDorTvApplication>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Navigation").performClick()
        // isSelectable limits the match to the drawer entry rather than any other node with the
        // same text.
        compose.onNode(hasText("Smart search") and isSelectable()).performClick()
    }

    /** A focused text field's cursor would keep this activity's composition busy in later tests. */
    @After
    fun tearDown() = scenario.close()

    @Test
    fun typedQueryShowsResultsAndNearbyResultsApartAndAResultOpensDetails() {
        // The field is found by its placeholder text together with a set-text action; nothing is
        // sent until the button below is clicked.
        compose.onNode(hasSetTextAction() and hasText("اكتب مزاجك أو ما تريد مشاهدته")).performTextInput("درا")
        compose.onNodeWithText("ابدأ البحث").performClick()
        waitForText("Road North")
        // A typed query goes out once, unchanged, in mode auto.
        assertEquals(listOf("درا" to "auto"), searches())
        // These are the tops of the results header, its result, the nearby header and the nearby
        // result; if they are already sorted, the four appear top to bottom in that order, with
        // the nearby block after the results.
        val tops = listOf("Search results", "Valley Shadows", "اقتراحات قريبة", "Road North")
            .map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)

        // A nearby result opens details just like a main one does; result() gives it the route
        // content/road-north.
        compose.onNodeWithText("Road North").performClick()
        waitForText("Details")
    }

    @Test
    fun aLateReplyToAnEarlierQueryDoesNotReplaceTheNewerResults() {
        // Keeps the first search's reply waiting until it is released near the end of the test.
        val hold = CountDownLatch(1)
        // Registers the old reply gated on hold, so the query typed first is the one answered
        // last.
        backend.respond(AI_SEARCH, 200, reply(listOf(result(3, "old-tale", "Old Tale"))), hold)
        val field = compose.onNode(hasSetTextAction() and hasText("اكتب مزاجك أو ما تريد مشاهدته"))
        field.performTextInput("قديم")
        compose.onNodeWithText("ابدأ البحث").performClick()
        // Waiting for the first request before changing the reply makes sure the held route is the
        // one that took it.
        compose.waitUntil(5_000) { searches().isNotEmpty() }
        // Puts back the default reply, so the second search is answered at once and later tests
        // see the usual results.
        backend.respondWithResults()
        field.performTextClearance()
        field.performTextInput("جديد")
        compose.onNodeWithText("ابدأ البحث").performClick()
        waitForText("Valley Shadows")
        // Releases the earlier reply only after the newer results are on screen, so it arrives
        // late.
        hold.countDown()
        // Gives the released reply time to reach the app; waitForIdle then lets any update it
        // causes be composed before the checks.
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("Valley Shadows").assertExists()
        compose.onNodeWithText("Old Tale").assertDoesNotExist()
    }

    @Test
    fun emptyQuerySendsNothingAndAPresetSearchesItsOwnQuery() {
        // Clicking with an empty field must send nothing, since the assertion below allows exactly
        // one search: the preset's.
        compose.onNodeWithText("ابدأ البحث").performClick()
        // A preset chip searches with its own text as the query, also in mode auto.
        compose.onNodeWithText("أريد مسلسل تركي رومانسي").performClick()
        compose.waitUntil(5_000) { searches().isNotEmpty() }
        compose.waitForIdle()
        assertEquals(listOf("أريد مسلسل تركي رومانسي" to "auto"), searches())
    }

    @Test
    fun moodGuideSearchesAListedMoodOrATypedOneWithAContentKind() {
        // First path: a listed mood, then a content kind taken from the bootstrap sections. The
        // query is the mood text, a space, then the section name, sent in mode mood.
        compose.onNodeWithText("حسب مزاجي اليوم").performClick()
        compose.onNodeWithText("مرهق").performClick()
        waitForText("مسلسلات تركية")
        compose.onNodeWithText("مسلسلات تركية").performClick()
        compose.waitUntil(5_000) { searches().size == 1 }

        // Second path: the mood and the content kind are both typed, and the IME action on the
        // kind field sends the search without another button.
        compose.onNodeWithText("حسب مزاجي اليوم").performClick()
        compose.onNodeWithText("اكتب مزاجك").performClick()
        compose.onNode(hasSetTextAction() and hasText("اكتب مزاجك")).performTextInput("سعيد")
        compose.onNodeWithText("اعرض الاقتراحات").performClick()
        compose.onNodeWithText("اكتب نوع المحتوى").performClick()
        compose.onNode(hasSetTextAction() and hasText("اكتب نوع المحتوى أو القسم")).apply {
            performTextInput("كوميدي")
            performImeAction()
        }
        compose.waitUntil(5_000) { searches().size == 2 }
        // Both guide searches use mode mood, whether the parts were picked or typed.
        assertEquals(listOf("مرهق مسلسلات تركية" to "mood", "سعيد كوميدي" to "mood"), searches())
    }

    @Test
    fun typedGuideForSeriesSearchesTheGenreWithASectionInSeriesMode() {
        // The series guide offers the bootstrap genre and then a series category. The query is the
        // genre name, a space and the category name, sent in mode series.
        compose.onNodeWithText("أبحث عن مسلسل").performClick()
        waitForText("دراما")
        compose.onNodeWithText("دراما").performClick()
        compose.onNodeWithText("مسلسلات تركية").performClick()
        compose.waitUntil(5_000) { searches().isNotEmpty() }
        assertEquals(listOf("دراما مسلسلات تركية" to "series"), searches())
        // After the search the guide's choices are gone, so no node still holds the category name.
        assertTrue(compose.onAllNodes(hasText("مسلسلات تركية")).fetchSemanticsNodes().isEmpty())
    }

    /**
     * Polls for up to 5 s for any node holding the text; unlike onNodeWithText, this allows zero
     * or several matches while waiting.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Each POST ai/search as the query and mode it sent. */
    private fun searches() = backend.requestsTo(AI_SEARCH)
        .map { json.decodeFromString<MobileAiAssistantRequestDto>(it.body).let { request -> request.query to request.mode } }

    companion object {
        private lateinit var backend: LocalBackend
        /**
         * ignoreUnknownKeys lets a request body that has fields beyond the DTO still decode.
         */
        private val json = Json { ignoreUnknownKeys = true }

        private const val AI_SEARCH = "/api/mobile/ai/search"

        /**
         * Builds a series result whose route is content/<slug>; the first test opens details from
         * one such route.
         */
        private fun result(id: Int, slug: String, title: String) =
            MobileAiAssistantResultDto(id, title, null, "series", "دراما", "content/$slug", slug)

        /**
         * Encodes a full response whose results and nearby results are the given lists; nearby
         * defaults to empty, as in the held old reply.
         */
        private fun reply(results: List<MobileAiAssistantResultDto>, nearbyResults: List<MobileAiAssistantResultDto> = emptyList()) =
            json.encodeToString(
                MobileAiAssistantResponseDto(
                    "catalog_search", "", MobileAiAssistantFiltersDto("all"), "test",
                    results = results, nearbyResults = nearbyResults,
                ),
            )

        /** Valley Shadows as the result and Road North as a nearby result. */
        private fun LocalBackend.respondWithResults() = respond(
            AI_SEARCH, 200,
            reply(listOf(result(1, "valley-shadows", "Valley Shadows")), listOf(result(2, "road-north", "Road North"))),
        )

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The bootstrap gives one section, one genre and one series category, and the guide
            // tests pick exactly these names.
            backend = LocalBackend().apply {
                respond(
                    "/api/mobile/bootstrap", 200,
                    """{"app":{"nameAr":"","nameEn":"","playbackMode":"","watchMode":""},"tags":[],""" +
                        """"sections":[{"id":1,"name":"مسلسلات تركية","slug":"turkish"}],"genres":[{"id":1,"name":"دراما","slug":"drama"}],""" +
                        """"seriesCategories":[{"id":1,"name":"مسلسلات تركية","slug":"turkish"}]}""",
                )
                // This is the default search reply that every test starts with.
                respondWithResults()
            }
        }

        /**
         * Stops the shared backend once, after the last test.
         */
        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.close()
    }
}
