/*
 * Runs one flow through the content-request screen reached from the navigation menu. A title that
 * is only one character with spaces around it is rejected on the form without any request, a title
 * with surrounding spaces is posted trimmed, and the requests tab groups earlier items and opens a
 * fulfilled item's title. LocalBackend answers the post with 201 and the support-requests list
 * with three items: two feature requests and one technical issue.
 */
package com.solvidor.tv.feature.requests

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.solvidor.tv.MainActivity
import com.solvidor.tv.testing.LocalBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class ContentRequestScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val backend = LocalBackend()

    @After
    fun tearDown() = backend.close()

    @Test
    fun titleCheckThenSendThenFulfilledRequestOpensItsTitle() {
        backend.respond("/api/mobile/content-requests", 201, """{"success":true,"requestId":9,"status":"new"}""")
        backend.respond(
            "/api/mobile/support/requests",
            200,
            """{"installationId":"i","items":[
              ${item(1, "feature_request", "resolved", "Dune", "dune")},
              ${item(2, "feature_request", "new", "Unknown film", null)},
              ${item(3, "technical", "resolved", "App crash", null)}]}""",
        )
        ActivityScenario.launch(MainActivity::class.java)
        // The navigation menu is opened through its content description.
        compose.onNodeWithContentDescription("Navigation").performClick()
        compose.onNode(hasText("Content requests") and isSelectable()).performClick()

        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The first text-entry node is taken as the title field.
        val titleField = compose.onAllNodes(hasSetTextAction())[0]
        titleField.performTextInput(" x ")
        compose.onNodeWithText("Send request").performClick()
        compose.onNodeWithText("اكتب اسم الفيلم أو المسلسل المطلوب.").assertExists()
        // The generic load error must stay hidden, so the rejection comes from the form and not
        // from a failed call.
        compose.onNodeWithText("The app could not load data right now. Please try again.").assertDoesNotExist()
        assertTrue(backend.requestsTo("/api/mobile/content-requests").isEmpty())

        // Replaces the text rather than appending to it; the sent title below must drop the
        // surrounding spaces.
        titleField.performTextReplacement("  Dune Part Two ")
        compose.onNodeWithText("Send request").performClick()
        compose.waitUntil(20_000) { backend.requestsTo("/api/mobile/content-requests").isNotEmpty() }
        val sent = backend.requestsTo("/api/mobile/content-requests").single().body
        // The request defaults to the movie type when no other type is picked.
        assertTrue(sent, sent.contains("\"contentType\":\"movie\"") && sent.contains("\"title\":\"Dune Part Two\""))
        // No details key is sent when details are left empty, while the installation id is always
        // included.
        assertTrue(sent, !sent.contains("details") && sent.contains("installationId"))
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Support request sent successfully.")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("طلباتي").performClick()
        // Each group count shows 1: the resolved and new feature requests; the technical item is
        // not counted.
        compose.onNodeWithText("تم توفيرها (1)").assertExists()
        compose.onNodeWithText("قيد المتابعة (1)").assertExists()
        // Only the Dune item has a contentSlug, so this is its button.
        compose.onNodeWithText("مشاهدة").performClick()
        // Opening it requests the title by its slug.
        compose.waitUntil(20_000) { backend.requestsTo("/api/mobile/content/dune").isNotEmpty() }
        assertEquals(0, compose.onAllNodes(hasText("Unknown film")).fetchSemanticsNodes().size)
    }

    /**
     * Builds one request item; a null slug leaves the contentSlug key out entirely.
     */
    private fun item(id: Int, category: String, status: String, subject: String, slug: String?) =
        """{"id":$id,"category":"$category","status":"$status","subject":"$subject","message":"m",""" +
            (slug?.let { """"contentSlug":"$it",""" } ?: "") + """"createdAt":"2026-01-01","updatedAt":"2026-01-01"}"""
}
