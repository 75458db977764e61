/*
 * Turns push-notification data into a PushNavigationTarget. Intents, raw deeplink strings and
 * foreground data maps are each reduced to one URI, and parseUri alone decides the result. It
 * checks the scheme, maps the host to a destination, and reads path segments and query parameters.
 * Blank, unparseable, wrong-scheme or unknown-host input yields null rather than a default target.
 */
package com.solvidor.tv.core.notifications

import android.content.Intent
import android.net.Uri

object NotificationIntentParser {
    /**
     * Key shared by intent extras and foreground data maps for the raw deeplink string.
     */
    const val EXTRA_DEEPLINK = "deeplink"

    const val EXTRA_EVENT_ID = "event_id"
    const val EXTRA_EVENT_TYPE = "event_type"
    const val EXTRA_CONTENT_TYPE = "content_type"
    const val EXTRA_CONTENT_ID = "content_id"
    const val EXTRA_CONTENT_SLUG = "content_slug"
    const val EXTRA_LIVE_SPORTS_EVENT_ID = "live_sports_event_id"

    private const val SCHEME = "al-bajali-tv"
    private const val HOST_HOME = "home"
    private const val HOST_CONTENT = "content"
    private const val HOST_LIVE_SPORTS = "live-sports"
    private const val HOST_SUPPORT = "support"
    private const val QUERY_EVENT_ID = "event_id"
    private const val QUERY_SOURCE = "source"
    private const val QUERY_LIVE_SPORTS_EVENT_ID = "live_sports_event_id"
    private const val QUERY_TAB = "tab"
    private const val DEFAULT_TITLE = "Al Jabali TV"
    private const val DEFAULT_BODY = "New content is available now."

    fun parseDeeplink(deeplink: String?): PushNavigationTarget? {
        val uri = deeplink
            ?.takeIf(String::isNotBlank)
            ?.let { value -> runCatching { Uri.parse(value) }.getOrNull() }
        return parseUri(uri)
    }

    fun parseIntent(intent: Intent?): PushNavigationTarget? {
        if (intent == null) return null

        // The launch data URI wins outright: if it is set but has another scheme, the result is
        // null and the deeplink extras are not consulted.
        val launchUri = intent.data
        val deeplinkUri = intent.getStringExtra(EXTRA_DEEPLINK)
            ?.takeIf(String::isNotBlank)
            ?.let(Uri::parse)
        // Every extra is stringified, so a deeplink stored as a non-String value still reaches
        // buildUriFromExtras even when getStringExtra returned null.
        val extras = intent.extras
            ?.keySet()
            ?.mapNotNull { key ->
                intent.extras?.get(key)?.toString()?.let { value -> key to value }
            }
            ?.toMap()
            .orEmpty()
        val structuredUri = buildUriFromExtras(extras)

        return parseUri(launchUri ?: deeplinkUri ?: structuredUri)
    }

    fun parseForegroundNotification(
        title: String?,
        body: String?,
        data: Map<String, String>
    ): ParsedForegroundNotification? {
        // Without a navigable deeplink in data this returns null, so title and body alone never
        // produce a notification.
        val target = parseUri(buildUriFromExtras(data)) ?: return null
        return ParsedForegroundNotification(
            title = title?.takeIf(String::isNotBlank) ?: DEFAULT_TITLE,
            body = body?.takeIf(String::isNotBlank) ?: DEFAULT_BODY,
            target = target
        )
    }

    private fun buildUriFromExtras(data: Map<String, String>): Uri? {
        val rawDeeplink = data[EXTRA_DEEPLINK]?.takeIf(String::isNotBlank)
        if (rawDeeplink != null) {
            return runCatching { Uri.parse(rawDeeplink) }.getOrNull()
        }
        return null
    }

    private fun parseUri(uri: Uri?): PushNavigationTarget? {
        if (uri == null || uri.scheme != SCHEME) return null
        // A missing or blank source defaults to push, matching the target's default; event ids
        // that aren't integers become null instead of failing.
        val source = uri.getQueryParameter(QUERY_SOURCE)?.takeIf(String::isNotBlank) ?: "push"
        val eventId = uri.getQueryParameter(QUERY_EVENT_ID)?.toIntOrNull()
        val tab = uri.getQueryParameter(QUERY_TAB)?.takeIf(String::isNotBlank)
        val liveSportsEventId = uri.getQueryParameter(QUERY_LIVE_SPORTS_EVENT_ID)?.toIntOrNull()

        return when (uri.host) {
            HOST_HOME -> PushNavigationTarget(
                destination = PushNavigationTarget.Destination.HOME,
                eventId = eventId,
                source = source
            )

            HOST_CONTENT -> {
                // Content needs a slug from the first path segment; for example, host content with
                // path /movie-1 gives slug movie-1, and no segment means null.
                val slug = uri.pathSegments.firstOrNull()?.takeIf(String::isNotBlank) ?: return null
                PushNavigationTarget(
                    destination = PushNavigationTarget.Destination.CONTENT,
                    eventId = eventId,
                    contentSlug = slug,
                    source = source
                )
            }

            HOST_LIVE_SPORTS -> {
                // A path of event/42 sets liveSportsEventId to 42 and overrides the query value;
                // event/abc or a different first segment falls back to the live_sports_event_id
                // query parameter.
                val pathEventId = uri.pathSegments
                    .takeIf { segments -> segments.size >= 2 && segments[0] == "event" }
                    ?.getOrNull(1)
                    ?.toIntOrNull()
                PushNavigationTarget(
                    destination = PushNavigationTarget.Destination.LIVE_SPORTS,
                    eventId = eventId,
                    liveSportsEventId = pathEventId ?: liveSportsEventId,
                    tab = tab,
                    source = source
                )
            }

            HOST_SUPPORT -> PushNavigationTarget(
                destination = PushNavigationTarget.Destination.SUPPORT,
                eventId = eventId,
                source = source
            )

            else -> null
        }
    }
}
