/*
 * Launches MainActivity, reaches the More screen through the bottom navigation, picks one of its
 * inner tabs, and checks navigation, notification preferences, opened notifications and
 * content-rating filters against a LocalBackend. setUp grants notification permission and answers
 * the preferences endpoint with movies and episodes both on. Tests register new responses partway
 * through, because each later request gets whatever response is registered for its path at that
 * moment. openMoreTab returns the scenario, so a test can move its lifecycle, deliver a new intent
 * or press back.
 */
package com.solvidor.tv.feature.more

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.testing.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** More & Settings as the app shell opens it, against a local backend; tall enough to show a whole tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MoreScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit creates a new instance for each test, so each test gets its own backend.
     */
    private val backend = LocalBackend()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        backend.respond(PREFERENCES, 200, preferences(movies = true, episodes = true))
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun theNavigationTabOpensTheAppsOtherScreens() {
        // use closes the scenario when the block ends.
        openMoreTab("Navigation").use {
            // The ancestor matcher keeps the match to the item inside the scrollable list, not
            // some other node with the same text.
            compose.onNode(hasText("Live sports") and hasAnyAncestor(hasScrollToIndexAction())).performClick()
            waitFor("Follow live matches and sports channels in one place.")
        }
    }

    @Test
    fun aSavedPreferenceIsSentAndAFailedSaveRestoresThePreviousState() {
        val notificationManager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Starts with system notifications off so the disabled notice appears.
        notificationManager.setNotificationsEnabled(false)
        val scenario = openMoreTab("Alerts")
        waitFor(SYSTEM_DISABLED)
        // Allowed in the system settings, then back in the app: the notice goes on the resume.
        notificationManager.setNotificationsEnabled(true)
        // Pausing and resuming the activity is what makes the screen check the system setting
        // again.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(SYSTEM_DISABLED)).fetchSemanticsNodes().isEmpty() }
        waitFor("New movie alerts")
        // Registered before the toggle is clicked, so the PUT's reply already reports movies off.
        backend.respond(PREFERENCES, 200, preferences(movies = false, episodes = true))
        // Waits until all three toggles are enabled again, so the click is not made while they are
        // disabled.
        compose.waitUntil(5_000) { compose.onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().size == 3 }
        // Index 1 is the toggle whose PUT carries allowMovies, as the assertion below shows.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitUntil(5_000) { backend.requests.any { it.method == "PUT" } }
        // single() also proves only one PUT has been sent so far.
        assertTrue(backend.requests.single { it.method == "PUT" }.body.contains("\"allowMovies\":false"))

        // The next save fails with a server error.
        backend.respond(PREFERENCES, 500)
        compose.waitUntil(5_000) { compose.onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().size == 3 }
        compose.onAllNodes(isToggleable())[2].performClick()
        waitFor("Unable to save this preference right now. Please try again.")
        // The movie toggle keeps the off state from the save that succeeded.
        compose.onAllNodes(isToggleable())[1].assertIsOff()
        // The episode toggle returns to on after its failed save.
        compose.onAllNodes(isToggleable())[2].assertIsOn()
    }

    @Test
    fun anOpenedNotificationShowsItsScreenAndLeavesTheList() {
        // Two notifications with event ids 7 and 8, linking to a content page and to support.
        backend.respond(
            "/api/mobile/notifications",
            200,
            """{"installationId":"i","unreadCount":2,"items":[${notification(7, "First alert", "content/first-slug")},""" +
                "${notification(8, "Second alert", "support")}]}",
        )
        val scenario = openMoreTab("Alerts")
        // Retries the scroll until the list exists and holds the item; runCatching turns failures
        // during loading into another poll.
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("First alert")) }.isSuccess }
        compose.onNodeWithText("First alert").performClick()
        // Tapping starts an activity whose data is the item's deep link with event_id appended.
        val link = checkNotNull(shadowOf(app).nextStartedActivity)
        assertEquals("al-bajali-tv://content/first-slug?event_id=7", link.dataString)
        // Delivers that link back to the running activity through onNewIntent, the way an app
        // already in front receives it.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link) }
        compose.waitUntil(5_000) { backend.requestsTo("/api/mobile/notifications/opened").isNotEmpty() }
        // The opened report names event 7.
        assertTrue(backend.requestsTo("/api/mobile/notifications/opened").single().body.contains("\"eventId\":7"))
        waitFor("Details")

        // Back returns to the list; the scroll succeeding proves the list shows again.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Second alert"))
        // The opened notification no longer appears in the list.
        assertEquals(0, compose.onAllNodes(hasText("First alert")).fetchSemanticsNodes().size)
    }

    @Test
    fun selectedRatingsReachTheCatalogRequest() {
        // A bootstrap that offers three content ratings.
        backend.respond(
            "/api/mobile/bootstrap",
            200,
            """{"app":{"nameAr":"a","nameEn":"Nova","playbackMode":"p","watchMode":"w"},"sections":[],"genres":[],""" +
                """"tags":[],"contentRatings":["PG","TV-14","R"]}""",
        )
        openMoreTab("Ratings")
        waitFor("TV-14")
        compose.onNodeWithText("PG").performClick()
        compose.onNodeWithText("TV-14").performClick()
        // The summary lists the picked ratings in the order they were clicked.
        waitFor("Active age filter: PG, TV-14")

        // Calls the catalog repository directly; any failure is ignored because only the request
        // it sends matters.
        runBlocking { runCatching { (app as SolviDorTvApplication).container.catalogRepository.getCatalog() } }
        // last() picks this call's request, since earlier catalog requests to the same path may
        // have been recorded.
        assertEquals("page=1&limit=20&contentRatings=PG,TV-14", backend.requestsTo("/api/mobile/catalog").last().query)
    }

    private fun openMoreTab(tab: String): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Home showing marks the app shell as loaded.
        waitFor("Home")
        // Keeps the match to the item inside a selectable group, the navigation bar, rather than
        // any other node reading More.
        compose.onNode(hasText("More") and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.SelectableGroup)))
            .performClick()
        waitFor(tab)
        // The inner tab must be a selectable node, which keeps the match off other text with the
        // same words.
        compose.onNode(hasText(tab) and isSelectable()).performClick()
        return scenario
    }

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun preferences(movies: Boolean, episodes: Boolean) =
        """{"installationId":"i","allowAll":true,"allowMovies":$movies,"allowSeriesEpisodes":$episodes,"notificationPermission":"granted"}"""

    /**
     * logId and eventId are both set to eventId.
     */
    private fun notification(eventId: Int, title: String, link: String) =
        """{"logId":$eventId,"eventId":$eventId,"eventType":"t","title":"$title","body":"b","deeplink":"al-bajali-tv://$link","createdAt":"c"}"""

    private companion object {
        const val PREFERENCES = "/api/mobile/notifications/preferences"
        const val SYSTEM_DISABLED = "System notifications are disabled for this app in device settings."
    }
}
