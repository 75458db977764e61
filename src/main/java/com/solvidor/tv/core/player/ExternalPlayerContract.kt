/*
 * Gathers fixed values for handing playback to a separate player app: package and activity names,
 * a store package, a minimum version code, a user agent, an action string and key names for each
 * passed field.
 */
package com.solvidor.tv.core.player

/**
 * Internal, so these values are visible only inside this module.
 */
internal object ExternalPlayerContract {
    const val playerPackage = "com.nordvik.player"
    const val playerActivity = "com.nordvik.player.MainActivity"
    const val playStorePackage = "com.android.vending"
    /**
     * Plain Int, so any threshold check compares against it directly.
     */
    const val minimumSupportedVersionCode = 8

    const val playbackUserAgent = "NordvikPlayer/1.0"
    const val actionPlay = "com.nordvik.player.action.PLAY"

    /**
     * Each key is matched by its string value, so changing a value means every reader of that key
     * must change too.
     */
    const val extraContentId = "content_id"
    const val extraVideoId = "video_id"
    const val extraTitle = "title"
    const val extraSubtitle = "subtitle"
    const val extraArtworkUrl = "artwork_url"
    const val extraMediaUrl = "media_url"
    const val extraPlaybackMode = "playback_mode"
    const val extraHandoffToken = "handoff_token"
    const val extraUserAgent = "user_agent"
    /**
     * Quality keys share one prefix, one key per attribute.
     */
    const val extraQualityIds = "quality_ids"
    const val extraQualityLabels = "quality_labels"
    const val extraQualityMediaUrls = "quality_media_urls"
    const val extraQualityHandoffTokens = "quality_handoff_tokens"
    const val extraQualityVideoIds = "quality_video_ids"
    const val extraQualitySelectedFlags = "quality_selected_flags"
    const val extraQualityDefaultFlags = "quality_default_flags"
    /**
     * Subtitle track keys follow the same per-attribute pattern as the quality keys.
     */
    const val extraSubtitleTrackIds = "subtitle_track_ids"
    const val extraSubtitleTrackLabels = "subtitle_track_labels"
    const val extraSubtitleTrackLanguages = "subtitle_track_languages"
    const val extraSubtitleTrackUrls = "subtitle_track_urls"
    const val extraSubtitleTrackMimeTypes = "subtitle_track_mime_types"
    const val extraSubtitleTrackDefaultFlags = "subtitle_track_default_flags"

    /**
     * Built from playerPackage, so renaming the package also changes this URL.
     */
    val storeListingUrl: String = "https://play.google.com/store/apps/details?id=$playerPackage"
    val storeListingPackageId: String = playerPackage
}
