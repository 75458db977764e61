/*
 * Supplies every user-facing text of the live sports feature as one immutable bundle, picked from
 * two fixed translations written inline. The composable reads the first locale of the current
 * configuration, reduces it to an Arabic-or-not flag, and caches the built bundle under that flag.
 * Screens read fields from the returned object, so any new text must be added to the class and to
 * both branches.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import java.util.Locale

/**
 * Fields have no defaults, so each constructor call must name every one of them. A field added
 * here will not compile until both the Arabic and the English branch supply it. Being a data
 * class, two bundles built from the same branch compare equal by value.
 */
internal data class LiveSportsCopy(
    val title: String,
    val subtitle: String,
    val eyebrow: String,
    val refresh: String,
    val loadingTitle: String,
    val loadingBody: String,
    val emptyTitle: String,
    val emptyBody: String,
    val errorTitle: String,
    val retry: String,
    val watch: String,
    val liveNow: String,
    val unavailableNow: String,
    val unavailableTitle: String,
    val unavailableBody: String,
    val expiresAt: String,
    val playerInstallTitle: String,
    val playerInstallBody: String,
    val playerUpdateTitle: String,
    val playerUpdateBody: String,
    val openStore: String,
    val close: String,
    val launchFailed: String,
    val liveEventsTab: String,
    val channelsTab: String,
    val liveEvent: String,
    val matchEnded: String,
    val noEventsTitle: String,
    val noEventsBody: String,
    val chooseQuality: String,
    val allQualities: String,
    val filterQuality: String,
)

/**
 * Builds the live sports texts in the language that rememberAppStrings picks: Arabic for an Arabic
 * first locale, English otherwise.
 */
@Composable
internal fun rememberLiveSportsCopy(): LiveSportsCopy {
    /**
     * Reading the configuration through the composition local makes this composable recompose when
     * the configuration changes, such as after a system language switch, so the flag below is
     * recomputed.
     */
    val configuration = LocalConfiguration.current
    /**
     * Only the highest-priority locale counts; a user with Arabic listed second still gets
     * English. If the first entry is null, the JVM default locale is used instead.
     */
    val locale = configuration.locales[0] ?: Locale.getDefault()
    /**
     * The check looks only at the language code, ignoring region. For example, ar-EG has language
     * "ar" and yields true, while en-US yields false.
     */
    val isArabic = locale.language.startsWith("ar")
    /**
     * The cache key is the flag, not the locale. Switching from English to French keeps the same
     * cached English bundle, and only crossing between Arabic and non-Arabic builds a new one.
     */
    return remember(isArabic) {
        // Both branches build the bundle with the same named fields, so a missing translation
        // cannot slip through silently.
        if (isArabic) {
            LiveSportsCopy(
                title = "الرياضة المباشرة",
                subtitle = "تابع المباريات والقنوات الرياضية المباشرة من مكان واحد.",
                eyebrow = "مباشر",
                refresh = "تحديث",
                loadingTitle = "جارٍ تحميل البث المباشر",
                loadingBody = "نجهز لك القنوات والمباريات المتاحة الآن.",
                emptyTitle = "لا توجد قنوات الآن",
                emptyBody = "لا توجد قنوات رياضية متاحة حالياً. حاول مرة أخرى لاحقاً.",
                errorTitle = "تعذر تحميل البث المباشر",
                retry = "إعادة المحاولة",
                watch = "مشاهدة",
                liveNow = "مباشر الآن",
                unavailableNow = "غير متاح الآن",
                unavailableTitle = "البث غير متاح",
                unavailableBody = "انتهى هذا البث أو لم يعد متاحاً الآن.",
                expiresAt = "ينتهي في",
                playerInstallTitle = "المشغل غير مثبت",
                playerInstallBody = "لمشاهدة البث المباشر ثبّت المشغل من المتجر ثم حاول مرة أخرى.",
                playerUpdateTitle = "المشغل يحتاج إلى تحديث",
                playerUpdateBody = "إصدار المشغل المثبت قديم. حدّثه من المتجر ثم حاول مرة أخرى.",
                openStore = "فتح المتجر",
                close = "إغلاق",
                launchFailed = "تعذر فتح المشغل. حاول مرة أخرى.",
                liveEventsTab = "المباريات",
                channelsTab = "القنوات",
                liveEvent = "مباراة",
                matchEnded = "انتهت المباراة",
                noEventsTitle = "لا توجد مباريات الآن",
                noEventsBody = "لا توجد مباريات مباشرة حالياً. تصفح القنوات أو عد لاحقاً.",
                chooseQuality = "اختر الجودة",
                allQualities = "كل الجودات",
                filterQuality = "الجودة",
            )
        } else {
            // This branch serves every non-Arabic language, not just English. For example, a
            // French or German first locale gets these texts.
            LiveSportsCopy(
                title = "Live sports",
                subtitle = "Follow live matches and sports channels in one place.",
                eyebrow = "Live",
                refresh = "Refresh",
                loadingTitle = "Loading live sports",
                loadingBody = "Getting the channels and matches available now.",
                emptyTitle = "No channels right now",
                emptyBody = "No sports channels are available at the moment. Try again later.",
                errorTitle = "Live sports could not be loaded",
                retry = "Retry",
                watch = "Watch",
                liveNow = "Live now",
                unavailableNow = "Unavailable now",
                unavailableTitle = "Stream unavailable",
                unavailableBody = "This stream has ended or is not available right now.",
                expiresAt = "Ends at",
                playerInstallTitle = "Player not installed",
                playerInstallBody = "To watch live sports, install the player from the store, then try again.",
                playerUpdateTitle = "Player update needed",
                playerUpdateBody = "The installed player is too old. Update it from the store, then try again.",
                openStore = "Open store",
                close = "Close",
                launchFailed = "The player could not be opened. Try again.",
                liveEventsTab = "Matches",
                channelsTab = "Channels",
                liveEvent = "Match",
                matchEnded = "Match ended",
                noEventsTitle = "No matches right now",
                noEventsBody = "No live matches at the moment. Browse the channels or come back later.",
                chooseQuality = "Choose quality",
                allQualities = "All qualities",
                filterQuality = "Quality",
            )
        }
    }
}
