/*
 * Checks how NotificationIntentParser turns links in the app's scheme into PushNavigationTarget
 * values. The host picks the destination, path segments give the slug or the live event id, and
 * query parameters fill in event_id, tab and source. An intent without a data URI falls back to
 * the EXTRA_DEEPLINK extra. Other schemes, unknown hosts, content without a slug, and foreground
 * data with no link all give null.
 */
package com.solvidor.tv.core.notifications

import android.content.Intent
import android.net.Uri
import com.solvidor.tv.testing.LocalBackend
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationIntentParserTest {
    @Test
    fun deepLinkFormsGiveTheirTargets() {
        val content = NotificationIntentParser.parseIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("al-bajali-tv://content/the-slug?event_id=7&source=inbox")),
        )
        assertEquals(
            PushNavigationTarget(PushNavigationTarget.Destination.CONTENT, eventId = 7, contentSlug = "the-slug", source = "inbox"),
            content,
        )

        // The event id is taken from the path segment (12), not from live_sports_event_id=3. With
        // no source parameter, the source defaults to "push".
        val liveEvent = NotificationIntentParser.parseDeeplink("al-bajali-tv://live-sports/event/12?live_sports_event_id=3")
        assertEquals(12, liveEvent?.liveSportsEventId)
        assertEquals("push", liveEvent?.source)

        // A non-numeric event_id gives a null id, while the rest of the link still parses.
        val liveTab = NotificationIntentParser.parseDeeplink("al-bajali-tv://live-sports?tab=channels&event_id=x")
        assertEquals("channels", liveTab?.tab)
        assertNull(liveTab?.eventId)
    }

    @Test
    fun extrasAreReadWhenTheIntentHasNoData() {
        // The intent has no data URI, so the link is read from the extra.
        val intent = Intent().putExtra(NotificationIntentParser.EXTRA_DEEPLINK, "al-bajali-tv://support")
        assertEquals(PushNavigationTarget.Destination.SUPPORT, NotificationIntentParser.parseIntent(intent)?.destination)
    }

    @Test
    fun foreignSchemesUnknownHostsAndSluglessContentAreRefused() {
        assertNull(NotificationIntentParser.parseDeeplink("https://content/x"))
        assertNull(NotificationIntentParser.parseDeeplink("al-bajali-tv://settings"))
        assertNull(NotificationIntentParser.parseDeeplink("al-bajali-tv://content"))
        // Foreground data holding only a title and no link yields no target.
        assertNull(NotificationIntentParser.parseForegroundNotification("t", "b", mapOf("title" to "x")))
    }

    companion object {
        // The application's start calls the backend: keep it on the local one.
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
