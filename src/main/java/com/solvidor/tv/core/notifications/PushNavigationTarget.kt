/*
 * Where a push notification should navigate, with optional ids, slug and tab; data-class equality
 * drives markHandled's matching.
 */
package com.solvidor.tv.core.notifications

data class PushNavigationTarget(
    val destination: Destination,
    val eventId: Int? = null,
    val contentSlug: String? = null,
    val liveSportsEventId: Int? = null,
    val tab: String? = null,
    val source: String = "push"
) {
    enum class Destination {
        HOME,
        CONTENT,
        LIVE_SPORTS,
        SUPPORT
    }
}
