/*
 * Lists the app's screens as an enum whose route strings are the patterns the NavHost registers,
 * and builds concrete paths from them. A title is a function of AppStrings, so it follows the
 * current language. An icon makes an entry a drawer item, and isService puts it in the drawer's
 * second group. The companion encodes slugs and tabs before they enter a path, and maps a
 * destination's pattern back to its entry.
 */
package com.solvidor.tv.app

import android.net.Uri

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.PostAdd
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SportsSoccer
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.ui.graphics.vector.ImageVector

import com.solvidor.tv.core.ui.AppStrings

/**
 * Names shared by the patterns here and the NavHost's argument lookups.
 */
internal const val ROUTE_ARG_SLUG = "slug"
internal const val ROUTE_ARG_TAB = "tab"
internal const val ROUTE_ARG_EVENT_ID = "eventId"

/**
 * Every screen of the app, by the route pattern its NavHost destination is registered under.
 * Entries with an icon are drawer items; service entries sit under the drawer's services label.
 */
internal enum class AppRoute(
    val route: String,
    val title: (AppStrings) -> String,
    val icon: ImageVector? = null,
    val isService: Boolean = false,
) {
    HOME("home", { it.home }, Icons.Outlined.Home),
    BROWSE("browse", { it.browse }, Icons.Outlined.Explore),
    MOVIES("movies", { it.movieFilterLabel }, Icons.Outlined.Movie),
    SERIES("series", { it.seriesFilterLabel }, Icons.Outlined.Tv),
    SEARCH("search", { it.search }, Icons.Outlined.Search),
    FAVORITES("favorites", { it.favoritesTitle }, Icons.Outlined.FavoriteBorder),
    FOLLOW_UPS("follow-ups", { it.followUpsTitle }, Icons.Outlined.NewReleases),
    AI("ai", { it.searchSmart }, Icons.Outlined.AutoAwesome),
    /**
     * path cuts at the question mark, so live-sports?tab={tab} becomes live-sports.
     */
    LIVE_SPORTS("live-sports?$ROUTE_ARG_TAB={$ROUTE_ARG_TAB}", { it.liveSportsTitle }, Icons.Outlined.SportsSoccer),
    MORE("more", { it.moreSettings }, Icons.Outlined.Settings, isService = true),
    SUPPORT("support", { it.supportTitle }, Icons.Outlined.SupportAgent, isService = true),
    CONTENT_REQUESTS("content-requests", { it.contentRequestsTitle }, Icons.Outlined.PostAdd, isService = true),
    DETAILS("details/{$ROUTE_ARG_SLUG}", { it.details }),
    LIVE_SPORTS_EVENT("live-sports/event/{$ROUTE_ARG_EVENT_ID}", { it.liveSportsTitle }),
    ;

    /**
     * The route to navigate to: the pattern itself, or for live sports the pattern without a tab.
     */
    val path: String get() = route.substringBefore('?')

    companion object {
        // Declaration order is kept: the twelve entries from HOME to CONTENT_REQUESTS.
        val drawerItems: List<AppRoute> = entries.filter { it.icon != null }

        // Encoding keeps a slug in one path segment, so a/b becomes details/a%2Fb and still
        // matches details/{slug}.
        fun details(slug: String): String = "details/${Uri.encode(slug)}"

        fun liveSports(tab: String?): String =
            if (tab == null) LIVE_SPORTS.path else "${LIVE_SPORTS.path}?$ROUTE_ARG_TAB=${Uri.encode(tab)}"

        fun liveSportsEvent(eventId: Int): String = "live-sports/event/$eventId"

        // Matches patterns as a NavDestination reports them, not concrete paths, so live-sports
        // finds nothing. A null or unknown route gives null.
        fun of(route: String?): AppRoute? = entries.firstOrNull { it.route == route }
    }
}
