/*
 * Drives the whole app through MainActivity under Robolectric and checks drawer and bottom-bar
 * navigation, push deep links and the in-app update flow. One LocalBackend is started in the
 * companion before any test and shared by all of them. Each setUp clears its recorded requests,
 * makes the update endpoint answer that no update is available and grants the notification
 * permission, so only the update test, which replaces that reply, sees an update. Screens are
 * recognised through assertTitle, which ignores selectable drawer and bottom-bar items that carry
 * the same text.
 */
package com.solvidor.tv.app

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.solvidor.tv.MainActivity
import com.solvidor.tv.SolviDorTvApplication
import com.solvidor.tv.testing.LocalBackend
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SolviDorTvAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The Application Robolectric built for this run; the update test casts it to
     * SolviDorTvApplication to reach its container.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        backend.requests.clear()
        // Default reply set before every launch, so the start-up update check finds nothing; the
        // update test overrides it before launching.
        backend.respond(APP_UPDATE, 200, """{"available":false}""")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun startShowsHomeAndTheDrawerReachesAScreen() {
        ActivityScenario.launch(MainActivity::class.java)
        assertTitle("Home")
        compose.onNodeWithContentDescription("Navigation").performClick()
        // The drawer entry is matched as selectable, so the click lands on the menu item and not
        // on a title or screen text with the same words.
        compose.onNode(hasText("Favorites") and isSelectable()).performClick()
        assertTitle("Favorites")
    }

    @Test
    fun bottomBarReachesAScreenAndBackWithNothingBehindGoesHome() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Bottom-bar items are told apart from drawer items by having a parent that defines
        // SelectableGroup.
        compose.onNode(hasText("Browse") and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.SelectableGroup)))
            .performClick()
        assertTitle("Browse")
        // Back goes through the dispatcher as a key press would. From a bottom-bar screen it must
        // land on Home, and isFinishing staying false shows the activity did not close.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertTitle("Home")
        scenario.onActivity { assertFalse(it.isFinishing) }
    }

    @Test
    fun pushTargetsOpenTheirScreensAndReportTheOpen() {
        // The content link carries the slug and event_id=5. It must open Details and report the
        // open to the backend, which happens asynchronously, so the test waits for the request
        // instead of checking at once.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://content/the-slug?event_id=5"))
        val scenario = ActivityScenario.launch<MainActivity>(link.setClass(app, MainActivity::class.java))
        assertTitle("Details")
        compose.waitUntil(5_000) { backend.requestsTo("/api/mobile/notifications/opened").isNotEmpty() }
        scenario.onActivity {
            // A second link, delivered as a new intent to the running activity, must switch the
            // screen to Support without a relaunch.
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://support")))
        }
        assertTitle("Support")
    }

    @Test
    fun anAvailableUpdateDownloadsAndOffersTheInstaller() {
        backend.respond(
            APP_UPDATE,
            200,
            """{"available":true,"latestVersionCode":1200,"latestVersionName":"1.2.0",""" +
                """"apkUrl":"${backend.baseUrl}app.apk","releaseNotes":"Faster start"}""",
        )
        // Lets the shadow package manager allow install requests, so the flow can go on to start
        // the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Robolectric numbers downloads from 0, which the app takes for none; real ids start at 1.
        downloadManager.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/other.bin")))
        // Launching fetches the update info; waiting for the release notes makes sure the prompt
        // is shown before "Update now" is clicked.
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Faster start")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Update now").performClick()
        compose.onNodeWithText("Downloading update").assertIsDisplayed()

        // The pending download id is read from the app's update repository; checkNotNull fails the
        // test if the click recorded none.
        val downloadId = checkNotNull((app as SolviDorTvApplication).container.appUpdateRepository.getPendingDownloadId())
        // Marks that download as successful in the shadow DownloadManager, then broadcasts
        // completion with its id, as the system would.
        shadowOf(shadowOf(downloadManager).getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId),
        )
        // Idling the main looper delivers the broadcast and lets the app react before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithText("Update ready to install").assertIsDisplayed()
        // Drains every started activity, because the installer intent need not be the last one.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.any { it.action == Intent.ACTION_INSTALL_PACKAGE })
    }

    /** The top bar's title: a node with this text that is not a drawer or bottom bar item (a screen may show it too). */
    private fun assertTitle(title: String) {
        // The wait covers screens that load asynchronously; the second query then asserts the
        // first match is actually displayed.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(title) and !isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(title) and !isSelectable()).onFirst().assertIsDisplayed()
    }

    companion object {
        private const val APP_UPDATE = "/api/mobile/app-update"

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
