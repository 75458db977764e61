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
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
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

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        requests.clear()
        appUpdateJson = """{"available":false}"""
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun startShowsHomeAndTheDrawerReachesAScreen() {
        ActivityScenario.launch(MainActivity::class.java)
        assertTitle("Home")
        compose.onNodeWithContentDescription("Navigation").performClick()
        compose.onNode(hasText("Favorites") and isSelectable()).performClick()
        assertTitle("Favorites")
    }

    @Test
    fun bottomBarReachesAScreenAndBackWithNothingBehindGoesHome() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasText("Browse") and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.SelectableGroup)))
            .performClick()
        assertTitle("Browse")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertTitle("Home")
        scenario.onActivity { assertFalse(it.isFinishing) }
    }

    @Test
    fun pushTargetsOpenTheirScreensAndReportTheOpen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://content/the-slug?event_id=5"))
        val scenario = ActivityScenario.launch<MainActivity>(link.setClass(app, MainActivity::class.java))
        assertTitle("Details")
        compose.waitUntil(5_000) { "POST /api/mobile/notifications/opened" in requests }
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://support")))
        }
        assertTitle("Support")
    }

    @Test
    fun anAvailableUpdateDownloadsAndOffersTheInstaller() {
        appUpdateJson = """{"available":true,"latestVersionCode":1200,"latestVersionName":"1.2.0",""" +
            """"apkUrl":"${System.getProperty(BACKEND_PROPERTY)}app.apk","releaseNotes":"Faster start"}"""
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Robolectric numbers downloads from 0, which the app takes for none; real ids start at 1.
        downloadManager.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/other.bin")))
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Faster start")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Update now").performClick()
        compose.onNodeWithText("Downloading update").assertIsDisplayed()

        val downloadId = checkNotNull((app as SolviDorTvApplication).container.appUpdateRepository.getPendingDownloadId())
        shadowOf(shadowOf(downloadManager).getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId),
        )
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithText("Update ready to install").assertIsDisplayed()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.any { it.action == Intent.ACTION_INSTALL_PACKAGE })
    }

    /** The top bar's title: a node with this text that is not a drawer or bottom bar item (a screen may show it too). */
    private fun assertTitle(title: String) {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(title) and !isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(title) and !isSelectable()).onFirst().assertIsDisplayed()
    }

    companion object {
        private const val BACKEND_PROPERTY = "solvidor.backend.url"
        private val requests = CopyOnWriteArrayList<String>()

        @Volatile
        private var appUpdateJson = ""
        private lateinit var server: HttpServer

        /** A local backend: app-update answers with [appUpdateJson], every other path with 404. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.path
                requests += "${exchange.requestMethod} $path"
                val found = path == "/api/mobile/app-update"
                val body = (if (found) appUpdateJson else "{}").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            System.setProperty(BACKEND_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server.stop(0)
        }
    }
}
