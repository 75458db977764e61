/*
 * Opens content on the details screen through a content link on MainActivity, then checks what the
 * screen shows and which backend calls and activity launches follow. A fresh HttpServer per test
 * records each call as its method, its path without the /api/mobile/ prefix, and its body. It
 * answers from the DETAILS map or from fixed watch and notification replies, and the handoff reply
 * echoes the videoId it was sent. Tests observe the player or store launch through Robolectric's
 * record of started activities. installPlayer controls whether the player package is present and
 * at which version.
 */
package com.solvidor.tv.feature.details

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.core.player.ExternalPlayerContract
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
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

/** The details screen as the app opens it (a content link on MainActivity), against a local backend. */
@RunWith(RobolectricTestRunner::class)
// A tall screen holds every item of the details list, so nothing needs scrolling.
@Config(qualifiers = "w480dp-h2400dp")
class ContentDetailsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<SolviDorTvApplication>()
    /**
     * Synchronized because the server thread appends while the test thread checks.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private lateinit var server: HttpServer
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startBackend() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // Stripping the prefix gives paths such as content/the-movie or watch/start.
            val path = exchange.requestURI.path.removePrefix("/api/mobile/")
            // Each call is stored as method, path and body, which is what the startsWith checks
            // match, for example POST watch/start.
            requests += "${exchange.requestMethod} $path $body"
            // This is the first videoId in the body; when none is sent it is null and is written
            // into the reply as null.
            val videoId = Regex("\"videoId\":(\\d+)").find(body)?.groupValues?.get(1)
            val reply = when {
                // Checked before the content/ case, because content/the-series/recommendations
                // also starts with content/. Every title gets one row holding The Movie.
                path.endsWith("/recommendations") -> """{"rows":[{"id":"r","title":"More","items":[${card(1, "the-movie", "movie", "The Movie")}]}]}"""
                // An unknown slug gives null and so a 404.
                path.startsWith("content/") -> DETAILS[path.removePrefix("content/")]
                // The reply echoes the requested videoId: 33 gives mediaUrl /media/33.m3u8 and one
                // quality with id q33. The URL is relative, and the tests expect the player to
                // receive it joined to the server's address.
                path == "watch/handoff" -> """{"contractVersion":1,"contentId":1,"videoId":$videoId,"playbackMode":"external","title":"T",
                    "mediaUrl":"/media/$videoId.m3u8","availableQualities":[{"id":"q$videoId","label":"Auto","videoId":$videoId,"mediaUrl":"/media/q.m3u8"}]}"""
                // sourceId 5, the 1080p choice, fails with a reason; anything else, such as 6 for
                // 720p, is healthy.
                path == "watch/verify-source" -> if (body.contains("\"sourceId\":5")) {
                    """{"sourceId":5,"status":"failed","reason":"Origin down"}"""
                } else {
                    """{"sourceId":6,"status":"healthy"}"""
                }
                path == "watch/start" -> """{"success":true,"contentId":1}"""
                path == "notifications/series/preferences" -> """{"installationId":"i","items":[{"installationId":"i","seriesContentItemId":2,"mode":"default"}]}"""
                // Echoes the mode sent in the body, for example enabled.
                path == "notifications/series/2" -> """{"installationId":"i","seriesContentItemId":2,"mode":"${Regex("\"mode\":\"(\\w+)\"").find(body)!!.groupValues[1]}"}"""
                else -> null
            }
            // Unmatched paths get {} with a 404.
            val bytes = (reply ?: "{}").encodeToByteArray()
            exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
            // Closing the body stream ends the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Set before show launches the activity, so the app is pointed at this server.
        System.setProperty("solvidor.backend.url", "http://127.0.0.1:${server.address.port}/")
    }

    /** Opens a title the way a content link does: MainActivity, the shell, its details route. */
    private fun show(slug: String) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A VIEW intent carrying a content/<slug> link, aimed explicitly at MainActivity.
        scenario = ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://content/$slug")).setClass(app, MainActivity::class.java))
    }

    @After
    fun stopBackend() {
        // Closing the app and running what it left on the main looper keeps Compose's snapshot
        // dispatch alive for the tests after this one (the looper is cleared between tests).
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop(0)
        System.clearProperty("solvidor.backend.url")
    }

    @Test
    fun episodeSeriesAndMovieShowTheirSections() {
        // Walks from the episode to its series and then to a recommended movie, checking each
        // kind's own sections.
        show("the-episode")
        waitForText("This is an episode of a series")
        // The episode's series link leads to the-series, whose reply includes two seasons.
        rule.onNodeWithText("This is an episode of a series").performClick()

        waitForText("Series notifications")
        // Selecting Season 2 shows its only episode, Finale.
        rule.onNodeWithText("Season 2").performClick()
        rule.onNodeWithText("Finale").assertExists()
        waitForText("The Movie")
        // The Movie comes from the series' recommendations row.
        rule.onNodeWithText("The Movie").performClick()

        waitForText("Drama")
        rule.onNodeWithText("Award").assertExists()
        // A movie shows its genre and tag but no Seasons heading.
        assertTrue(rule.onAllNodesWithText("Seasons").fetchSemanticsNodes().isEmpty())
        // Recommendations were requested for the series page.
        assertTrue(requests.any { it.startsWith("GET content/the-series/recommendations") })
    }

    @Test
    fun watchHandsOffToThePlayerWithTheHandoffExtras() {
        // Version 8 passes the player check, while missingOrOldPlayerAsksForTheStoreListing shows
        // that 7 does not.
        installPlayer(versionCode = 8)
        show("the-movie")
        waitForText("Drama")
        rule.onNodeWithText("Watch").performClick()
        // Waits for watch/start before reading the started intent.
        rule.waitUntil(5_000) { requests.any { it.startsWith("POST watch/start") } }

        val intent = startedIntent()
        assertEquals(ExternalPlayerContract.actionPlay, intent.action)
        assertEquals(ExternalPlayerContract.playerPackage, intent.component?.packageName)
        // The movie's handoff names videoId 11, so the relative /media/11.m3u8 is expected as an
        // absolute URL on the local server.
        assertEquals("http://127.0.0.1:${server.address.port}/media/11.m3u8", intent.getStringExtra("media_url"))
        // quality_ids carries the ids from the handoff reply, here only q11.
        assertEquals(arrayListOf("q11"), intent.getStringArrayListExtra("quality_ids"))
        // The handoff request carries the movie's contentId, 1.
        assertTrue(requests.any { it.startsWith("POST watch/handoff") && it.contains("\"contentId\":1") })
    }

    @Test
    fun pickedQualityIsVerifiedBeforeItsHandoff() {
        installPlayer(versionCode = 8)
        show("the-episode")
        waitForText("This is an episode of a series")
        rule.onNodeWithText("Watch").performClick()
        // The episode lists two qualities, so Watch first asks which one to play.
        waitForText("Choose quality")

        rule.onNodeWithText("1080p").performClick()
        // 1080p has sourceId 5, whose check fails with Origin down, and no handoff may follow.
        waitForText("Origin down")
        assertTrue(requests.none { it.startsWith("POST watch/handoff") })
        rule.onNodeWithText("Close").performClick()

        rule.onNodeWithText("Watch").performClick()
        waitForText("Choose quality")
        // 720p has sourceId 6, which is healthy, so its videoId 33 is handed off and played.
        rule.onNodeWithText("720p").performClick()
        rule.waitUntil(5_000) { requests.any { it.startsWith("POST watch/start") } }
        assertTrue(requests.any { it.startsWith("POST watch/handoff") && it.contains("\"videoId\":33") })
        assertEquals("http://127.0.0.1:${server.address.port}/media/33.m3u8", startedIntent().getStringExtra("media_url"))
    }

    @Test
    fun missingOrOldPlayerAsksForTheStoreListing() {
        // No player is installed at this point.
        show("the-movie")
        waitForText("Drama")
        rule.onNodeWithText("Watch").performClick()
        waitForText("Install the player app to continue")
        rule.onNodeWithText("Get the player").performClick()
        // The store link names the player package.
        val store = startedIntent()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${ExternalPlayerContract.playerPackage}", store.dataString)

        // Version 7 asks for an update and never starts playback, while 8 plays in the other
        // tests.
        installPlayer(versionCode = 7)
        rule.onNodeWithText("Watch").performClick()
        waitForText("Update the player app to continue")
        assertTrue(requests.none { it.startsWith("POST watch/start") })
    }

    @Test
    fun seriesNotificationModeIsSaved() {
        show("the-series")
        waitForText("Follow this series")
        // Waiting for the preferences load and an idle UI makes the click act on the loaded mode,
        // default, rather than race it.
        rule.waitUntil(5_000) { requests.any { it.startsWith("GET notifications/series/preferences") } }
        rule.waitForIdle()
        rule.onNodeWithText("Follow this series").performClick()
        // The toggle is saved with a PUT carrying mode enabled.
        rule.waitUntil(5_000) { requests.any { it.startsWith("PUT notifications/series/2") && it.contains("\"mode\":\"enabled\"") } }
    }

    private fun waitForText(text: String) {
        // substring = true also matches text inside longer strings.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The last activity the app started (the player or the store). */
    private fun startedIntent() = generateSequence { shadowOf(app).nextStartedActivity }.last()

    /**
     * Registers the player package at the given version with Robolectric's package manager, so the
     * app's presence and version checks find it.
     */
    private fun installPlayer(versionCode: Long) {
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = ExternalPlayerContract.playerPackage
                longVersionCode = versionCode
                applicationInfo = ApplicationInfo().apply { packageName = ExternalPlayerContract.playerPackage }
            },
        )
    }

    private companion object {
        /**
         * Every card is playable externally.
         */
        const val PLAYBACK = """{"available":true,"reason":"ok","playbackMode":"external","browserPlayability":"none"}"""

        /**
         * extra is appended after sortOrder as raw JSON, so it must begin with a comma.
         */
        fun card(id: Int, slug: String, type: String, title: String, extra: String = "", genres: String = "[]", tags: String = "[]") =
            """{"id":$id,"slug":"$slug","type":"$type","title":"$title","genres":$genres,"tags":$tags,"playback":$PLAYBACK,"sortOrder":0$extra}"""

        /**
         * A handoff block naming the content and the video; watch/handoff answers with the same
         * videoId.
         */
        fun handoff(contentId: Int, videoId: Int) =
            """{"contractVersion":1,"contentId":$contentId,"videoId":$videoId,"playbackMode":"external"}"""

        /**
         * A published season holding one episode card.
         */
        fun season(id: Int, number: Int, episode: String) =
            """{"id":$id,"seasonNumber":$number,"catalogStatus":"published","sortOrder":$number,"episodes":[$episode]}"""

        /**
         * Three linked titles: the episode (id 3) belongs to the series (id 2), which has seasons
         * 1 and 2, and the movie (id 1) has a genre and a tag. Each is wrapped under a content key
         * to form the details reply.
         */
        val DETAILS = mapOf(
            "the-movie" to card(
                1, "the-movie", "movie", "The Movie",
                extra = ""","watchAction":{"handoff":${handoff(1, 11)}}""",
                genres = """[{"id":1,"name":"Drama","slug":"drama"}]""",
                tags = """[{"id":2,"name":"Award","slug":"award"}]""",
            ),
            "the-series" to card(
                2, "the-series", "series", "The Show",
                extra = ""","watchAction":{},"seasons":[${season(21, 1, card(3, "the-episode", "episode", "Pilot"))},""" +
                    """${season(22, 2, card(4, "finale", "episode", "Finale"))}]""",
            ),
            "the-episode" to card(
                3, "the-episode", "episode", "Pilot",
                extra = ""","series":{"id":2,"slug":"the-series","title":"The Show"},"watchAction":{"handoff":${handoff(3, 31)},""" +
                    """"availableQualities":[{"id":"1080","label":"1080p","videoId":32,"sourceId":5,"kind":"direct"},""" +
                    """{"id":"720","label":"720p","videoId":33,"sourceId":6,"kind":"direct"}]}""",
            ),
        ).mapValues { (_, content) -> """{"content":$content}""" }
    }
}
