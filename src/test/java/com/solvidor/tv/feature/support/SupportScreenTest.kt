/*
 * Opens MainActivity on the support deep link and exercises the support screen: form validation,
 * the sent fields with a picked image, recording and discarding a voice note, and the dialog shown
 * when the microphone is refused. LocalBackend serves the requests path for both the list fetch
 * and the POST of a new request. click and type scroll to their node before acting, and
 * waitForListed scrolls the request list, so targets below the visible area can still be reached.
 */
package com.solvidor.tv.feature.support

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.MainActivity
import com.solvidor.tv.testing.LocalBackend
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The support screen as the app opens it (its deep link), against a local stand-in of the backend. */
@RunWith(RobolectricTestRunner::class)
class SupportScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val backend = LocalBackend()

    @After
    fun close() = backend.close()

    @Test
    fun theFormIsCheckedThenSendsItsFieldsWithThePickedImage() {
        backend.respond(REQUESTS, 200, """{"installationId":"i","items":[]}""")
        val scenario = openSupport()
        // The empty list state confirms the screen has loaded its list.
        waitForListed("No support requests yet")

        click("Send request")
        waitForText("Enter a clear subject and a detailed message before sending.")
        // Empty fields are rejected before anything is posted.
        assertTrue(backend.requestsTo(REQUESTS).none { it.method == "POST" })

        type("Subject", "Player stops")
        type("Message", "The episode stops after a minute")
        type("Name (optional)", "Sami")
        type("Contact info (optional)", "sami@example.com")
        click("Technical issue")
        val bytes = byteArrayOf(1, 2, 3, 4)
        // A four-byte file in the cache directory, given to the screen as a file URI.
        val image = Uri.fromFile(File(app.cacheDir, "photo.png").apply { writeBytes(bytes) })
        click("Attach image")
        // Takes the picker launch the screen started for a result and answers it with the file's
        // URI, as a chooser would.
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        }
        // The picked file's name is shown on the form.
        waitForText("photo.png")

        val item = """{"id":7,"category":"technical","status":"in_review","subject":"Player stops",""" +
            """"message":"The episode stops after a minute","publicReply":"We are on it","createdAt":"2024-06-01",""" +
            """"updatedAt":"2024-06-01","attachments":[{"id":1,"type":"image","fileName":"photo.png",""" +
            """"mimeType":"image/jpeg","fileSize":4,"url":"/a/1","createdAt":"2024-06-01"}]}"""
        // One body serves both the POST reply (success and request) and the list fetched
        // afterwards (items).
        backend.respond(REQUESTS, 200, """{"installationId":"i","items":[$item],"success":true,"request":$item}""")
        click("Send request")
        compose.waitUntil(5_000) { backend.requestsTo(REQUESTS).any { it.method == "POST" } }

        val sent = Json.parseToJsonElement(backend.requestsTo(REQUESTS).single { it.method == "POST" }.body).jsonObject
        // Every sent field except the installation id and the attachment must match what was
        // typed, with the category of the chosen issue type.
        assertEquals(
            mapOf(
                "category" to "technical",
                "subject" to "Player stops",
                "message" to "The episode stops after a minute",
                "contactName" to "Sami",
                "contactInfo" to "sami@example.com",
            ),
            sent.filterKeys { it != "installationId" && it != "attachment" }.mapValues { it.value.jsonPrimitive.content },
        )
        val attachment = sent.getValue("attachment") as JsonObject
        assertEquals("image", attachment.getValue("type").jsonPrimitive.content)
        assertEquals("photo.png", attachment.getValue("fileName").jsonPrimitive.content)
        // The file's bytes are sent as Base64 without line breaks.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), attachment.getValue("base64Data").jsonPrimitive.content)
        waitForText("Support request sent successfully.")
        waitForListed("We are on it")
        // The in_review status is shown as In review.
        waitForListed("In review")
    }

    @Test
    fun aGrantedMicrophoneRecordsAVoiceNoteThatPlaysAndIsDiscarded() {
        backend.respond(REQUESTS, 200, """{"installationId":"i","items":[]}""")
        // Granted up front, so Record voice starts recording without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openSupport()
        click("Record voice")
        waitForText("Stop recording")
        // Written at the file name the later checks look for, so the voice note has content to
        // play and to delete.
        val voice = File(app.cacheDir, "support-voice.m4a").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        click("Stop recording")
        waitForText("Voice note ready to review")

        // Gives the media player a 1000 ms clip with no preparation delay for this path, so
        // playback can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.absolutePath), ShadowMediaPlayer.MediaInfo(1_000, 0))
        click("Play recording")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Play recording")).fetchSemanticsNodes().size == 2 }
        click("Delete attachment")
        // No text that contains the file name remains.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("support-voice.m4a", substring = true)).fetchSemanticsNodes().isEmpty() }
        // Deleting the attachment also removes the file from disk.
        assertFalse(voice.exists())
    }

    @Test
    fun aRefusedMicrophoneShowsItsDialogOverTheEarlierRequestsThatOpensTheAppsSettings() {
        // Three earlier requests, each with a different category and status.
        backend.respond(
            REQUESTS,
            200,
            """{"installationId":"i","items":[""" +
                """{"id":1,"category":"complaint","status":"new","subject":"A","message":"m","createdAt":"c","updatedAt":"u"},""" +
                """{"id":2,"category":"suggestion","status":"resolved","subject":"B","message":"m","createdAt":"c","updatedAt":"u"},""" +
                """{"id":3,"category":"support","status":"closed","subject":"C","message":"m","createdAt":"c","updatedAt":"u"}]}""",
        )
        val scenario = openSupport()
        click("Record voice")
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).lastRequestedPermission
            // The screen asks for the microphone permission alone.
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
            // Answers the request with a denial, as the system dialog would.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitForText("Microphone permission required")
        // Recording must not start after a denial.
        assertTrue(compose.onAllNodes(hasText("Stop recording")).fetchSemanticsNodes().isEmpty())
        // The earlier requests can still be scrolled to while the dialog is shown.
        listOf("New", "Resolved", "Closed").forEach(::waitForListed)
        compose.onNodeWithText("Open settings").performClick()
        val settings = checkNotNull(shadowOf(app).nextStartedActivity)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    /**
     * Grants notification permission before launching, then returns the scenario from let.
     */
    private fun openSupport() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS).let {
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://support")).setClass(app, MainActivity::class.java))
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the screen's list until an earlier request's text shows. */
    private fun waitForListed(text: String) = compose.waitUntil(5_000) {
        // A failed scroll, while the list is missing or lacks the text, counts as not yet found
        // and is retried.
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun click(text: String) {
        // Waits for the text first, so the lookup below does not run before the node exists.
        waitForText(text)
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private companion object {
        const val REQUESTS = "/api/mobile/support/requests"
    }
}
