package com.solvidor.tv.feature.livesports

/**
 * Holds every user-facing string of the live sports feature in one value. Being a data class, two
 * sets with the same text compare equal, and copy() can replace single entries.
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
