/*
 * Drives MainActivity through live-sports deep links under Robolectric while a LocalBackend
 * answers the channel, event and handoff endpoints, then checks what the screens render and which
 * activities they start. setUp registers a channel list of three channels and two events before
 * each test, so every launch loads the same data. Responses that a screen fetches on launch, such
 * as an event's detail, are registered before open; handoff responses only need to exist before
 * the tap. awaitStarted collects started intents into the shared started list. installPlayer
 * registers the player package, which turns a channel tap from the install prompt into a handoff
 * launch.
 */
package com.solvidor.tv.feature.livesports

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.testing.LocalBackend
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

/** The live sports screens as the app opens them from links, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class LiveSportsScreenTest {
    /**
     * An empty rule because each test launches MainActivity itself through ActivityScenario; the
     * rule then reaches that activity's composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Holds every intent drained from the shadow application's started-activity queue. Draining
     * removes intents from that queue, so they are kept here and a later awaitStarted can still
     * match one drained by an earlier call.
     */
    private val started = mutableListOf<Intent>()
    private lateinit var backend: LocalBackend
    /**
     * Stays null until open runs, so tearDown only closes an activity that was actually launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        backend = LocalBackend()
        // Two Football channels (HD id 1, 4K id 2) and one Tennis channel (SD id 3), plus the
        // events FINAL and ENDED.
        backend.respond(CHANNELS, 200, """{"channels":[$HD,$UHD,$TENNIS],"events":[$FINAL,$ENDED]}""")
        // Granted before any launch, so the app starts with notification permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // The activity is closed before the backend, so the screen is gone before its server
        // stops.
        scenario?.close()
        backend.close()
    }

    @Test
    fun aCategoryTabShowsItsChannelsWithQualitiesBestFirstAndAQualityNarrowsThem() {
        open("al-bajali-tv://live-sports?tab=Football")
        awaitText("Sport HD")
        // The Tennis channel must be filtered out of the Football tab.
        compose.onNodeWithText("Court SD").assertDoesNotExist()
        // Best-first order is read from horizontal positions: if 4K sits at x=20 and HD at x=80,
        // the list [20, 80] equals its sorted copy; HD first would give [80, 20] and fail.
        val x = listOf("4K", "HD").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x }
        assertEquals(x.sorted(), x)

        // Picking the 4K quality chip must remove the HD channel while keeping the 4K one.
        compose.onNodeWithText("4K").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Sport HD").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Sport 4K").assertExists()
    }

    @Test
    fun aChannelAsksToInstallThePlayerThenHandsItTheHandoff() {
        backend.respond(HANDOFF, 200, """{"contractVersion":1,"playbackMode":"live","channel":$HD,"handoffToken":"token-1","expiresAt":"x"}""")
        open("al-bajali-tv://live-sports?tab=Football")
        awaitText("Sport HD")
        compose.onNodeWithText("Sport HD").performScrollTo().performClick()
        // No player package is installed yet, so the tap yields the install prompt instead of a
        // launch.
        awaitText("Player not installed")
        compose.onNodeWithText("Open store").performClick()
        awaitStarted { it.data == Uri.parse("market://details?id=com.nordvik.player") }

        // Once the package is installed, the same tap must launch the player instead of prompting.
        installPlayer()
        compose.onNodeWithText("Sport HD").performScrollTo().performClick()
        val intent = awaitStarted { it.action == PLAY }
        assertEquals("token-1", intent.getStringExtra("handoff_token"))
        // baseUrl already ends in a slash, so the path is appended directly without one.
        assertEquals("${backend.baseUrl}api/mobile/live-sports/resolve", intent.getStringExtra("media_url"))
        assertEquals("live-sports-1", intent.getStringExtra("content_id"))
        // Every handoff request made, however many, must name Sport HD's id 1.
        assertTrue(backend.requestsTo(HANDOFF).all { "\"channelId\":1" in it.body })
    }

    @Test
    fun aRefusedHandoffShowsTheUnavailableNoticeFor404And409() {
        open("al-bajali-tv://live-sports")
        awaitText("Old match")
        // The same ended event is tapped once per status. Close must clear the dialog before the
        // next round; otherwise awaitText would pass at once on the dialog left over from 404.
        for (status in listOf(404, 409)) {
            backend.respond(HANDOFF, status)
            compose.onNodeWithText("Old match").performScrollTo().performClick()
            awaitText("Stream unavailable")
            compose.onNodeWithText("Close").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Stream unavailable").fetchSemanticsNodes().isEmpty() }
        }
        // Exactly one handoff request per status.
        assertEquals(2, backend.requestsTo(HANDOFF).size)
    }

    @Test
    fun theEventLinkOpensTheEventAndItsPickedChannelLaunches() {
        backend.respond("/api/mobile/live-sports/events/7", 200, FINAL)
        backend.respond(HANDOFF, 200, """{"contractVersion":1,"playbackMode":"live","channel":$UHD,"handoffToken":"token-2","expiresAt":"x"}""")
        // Installed before the link opens, so Watch leads straight to the quality picker.
        installPlayer()
        open("al-bajali-tv://live-sports/event/7")
        awaitText("Blues")
        compose.onNodeWithText("Watch").performClick()
        awaitText("Choose quality")
        // FINAL lists HD before 4K in channelOptions, yet the picker must place 4K higher, so the
        // y positions must already be in ascending order.
        val y = listOf("4K · Sport 4K", "HD · Sport HD").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(y.sorted(), y)

        compose.onNodeWithText("4K · Sport 4K").performClick()
        assertEquals("token-2", awaitStarted { it.action == PLAY }.getStringExtra("handoff_token"))
        // single() also proves only one handoff was requested, and it asks for the 4K channel's id
        // 2.
        assertTrue("\"channelId\":2" in backend.requestsTo(HANDOFF).single().body)
    }

    @Test
    fun anEndedEventShowsTheNoticeWithoutAHandoff() {
        // ENDED is marked ended by both status and isEnded and carries no channelOptions.
        backend.respond("/api/mobile/live-sports/events/8", 200, ENDED)
        open("al-bajali-tv://live-sports/event/8")
        awaitText("Golds")
        compose.onNodeWithText("Watch").performClick()
        awaitText("Stream unavailable")
        // The notice must come from the event data alone, without asking the backend for a
        // handoff.
        assertTrue(backend.requestsTo(HANDOFF).isEmpty())
    }

    private fun open(link: String) {
        // setClass targets MainActivity directly, so the VIEW intent needs no resolving through
        // intent filters.
        scenario = ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java))
    }

    /**
     * Polls the semantics tree for up to 10 seconds until a node with this text exists.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitStarted(match: (Intent) -> Boolean): Intent {
        compose.waitUntil(10_000) {
            // Runs pending main-thread work each poll, so startActivity calls the screen posted
            // have taken place before the queue is read.
            shadowOf(Looper.getMainLooper()).idle()
            // generateSequence stops at the first null, so this drains the whole queue into
            // started.
            started += generateSequence { shadowOf(app).nextStartedActivity }
            started.any(match)
        }
        // Returns the earliest collected intent that matches, which may have been drained by an
        // earlier wait.
        return started.first(match)
    }

    /** A stand-in player, new enough for the launcher. */
    private fun installPlayer() {
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = PLAYER
                applicationInfo = ApplicationInfo().apply { packageName = PLAYER }
                longVersionCode = 9
            },
        )
    }

    private companion object {
        const val CHANNELS = "/api/mobile/live-sports/channels"
        const val HANDOFF = "/api/mobile/live-sports/handoff"
        const val PLAYER = "com.nordvik.player"
        const val PLAY = "com.nordvik.player.action.PLAY"
        const val HD = """{"id":1,"name":"Sport HD","category":"Football","quality":"HD"}"""
        const val UHD = """{"id":2,"name":"Sport 4K","category":"Football","quality":"4K"}"""
        const val TENNIS = """{"id":3,"name":"Court SD","category":"Tennis","quality":"SD"}"""
        /**
         * FINAL offers both Football channels as options; ENDED offers none.
         */
        const val FINAL = """{"id":7,"title":"Final","homeTeamName":"Reds","awayTeamName":"Blues","channelId":1,""" +
            """"channelPlaybackAvailable":true,"channelOptions":[$HD,$UHD]}"""
        const val ENDED = """{"id":8,"title":"Old match","homeTeamName":"Greens","awayTeamName":"Golds","channelId":1,""" +
            """"channelPlaybackAvailable":true,"status":"ended","isEnded":true}"""
    }
}
