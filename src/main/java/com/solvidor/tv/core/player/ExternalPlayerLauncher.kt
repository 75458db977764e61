/*
 * Decides whether an external player app can take playback and, if it can, starts that app's
 * playback activity with an intent built from a handoff object. launch and launchLiveSports both
 * call resolveAvailability first. A RequiresAction result is returned to the caller without
 * starting anything, and the caller can use that requirement to call openStoreListing. On Ready,
 * each builds an explicit intent for the contract's action, package and activity, fills it with
 * string and list extras, and starts it through the nearest Activity or as a new task. The object
 * keeps no state between calls, so the methods can be called in any order.
 */
package com.solvidor.tv.core.player

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.solvidor.tv.core.model.ExternalPlayerHandoffDto
import com.solvidor.tv.core.model.LiveSportsHandoffDto
import java.util.ArrayList
import java.util.Locale
import kotlin.text.Regex

object ExternalPlayerLauncher {
    /**
     * The package lookup decides the result. If the package is not found, the explicit component
     * is still tried through the package manager, and a match counts as Ready without any version
     * check. A version is compared only when package info was returned.
     */
    fun resolveAvailability(context: Context): ExternalPlayerAvailability {
        val installed = getInstalledPlayerPackageInfo(context)

        if (installed == null) {
            return if (canResolvePlayerActivity(context)) {
                ExternalPlayerAvailability.Ready
            } else {
                ExternalPlayerAvailability.RequiresAction(ExternalPlayerRequirement.Install)
            }
        }

        val versionCode = PackageInfoCompat.getLongVersionCode(installed)
        // The comparison is strictly less-than. With a minimum of 120, an installed version code
        // of 119 gives Update and 120 gives Ready.
        return if (versionCode < ExternalPlayerContract.minimumSupportedVersionCode) {
            ExternalPlayerAvailability.RequiresAction(ExternalPlayerRequirement.Update)
        } else {
            ExternalPlayerAvailability.Ready
        }
    }

    /**
     * Returns true as soon as one intent starts, and false only when both fail. Both intents add
     * NEW_TASK so the call also works when the context is not an Activity.
     */
    fun openStoreListing(context: Context): Boolean {
        val packageId = ExternalPlayerContract.storeListingPackageId
        // The first attempt targets the store app directly through a market URI pinned to its
        // package. The second is a plain https view of the listing URL that any browser can
        // handle.
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId")).apply {
            setPackage("com.android.vending")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val httpsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ExternalPlayerContract.storeListingUrl)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        return try {
            context.startActivity(marketIntent)
            true
        } catch (_: ActivityNotFoundException) {
            try {
                context.startActivity(httpsIntent)
                true
            } catch (_: Exception) {
                false
            }
        } catch (_: Exception) {
            try {
                context.startActivity(httpsIntent)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    fun launch(
        context: Context,
        handoff: ExternalPlayerHandoffDto,
    ): ExternalPlayerLaunchResult {
        // Each launch re-checks availability, so a player uninstalled since the last check is
        // reported as a requirement rather than crashing on start.
        return when (val availability = resolveAvailability(context)) {
            is ExternalPlayerAvailability.RequiresAction -> {
                ExternalPlayerLaunchResult.ActionRequired(availability.requirement)
            }

            ExternalPlayerAvailability.Ready -> {
                val playbackIntent = Intent(ExternalPlayerContract.actionPlay).apply {
                    setClassName(
                        ExternalPlayerContract.playerPackage,
                        ExternalPlayerContract.playerActivity,
                    )
                    // The title extra is always put. It uses the normalized text, or falls back to
                    // the raw title trimmed. For example, "  My\n Show " becomes "My Show", while
                    // a title of "null" is normalized away and then restored as "null" by the
                    // fallback.
                    putExtra("title", normalizeOptionalPlayerText(handoff.title) ?: handoff.title.trim())
                    normalizeOptionalPlayerText(handoff.subtitle)?.let { subtitle ->
                        putExtra("subtitle", subtitle)
                    }
                    putExtra("content_id", handoff.contentId.toString())
                    putExtra("video_id", handoff.videoId.toString())
                    // The token is added only when it is present and not blank, so the receiver
                    // sees either a real token or no extra at all.
                    handoff.handoffToken
                        ?.takeIf { it.isNotBlank() }
                        ?.let { token -> putExtra("handoff_token", token) }
                    normalizeOptionalPlayerText(handoff.artworkUrl)?.let { artworkUrl ->
                        putExtra("artwork_url", artworkUrl)
                    }
                    putExtra("media_url", handoff.mediaUrl)
                    putExtra("playback_mode", handoff.playbackMode)
                    putExtra("user_agent", ExternalPlayerContract.playbackUserAgent)

                    // The quality lists are parallel: index i in every list describes the same
                    // quality, and all lists have equal length because each is mapped from the
                    // same source list. Booleans are sent as 1 or 0 because they travel in integer
                    // lists. A missing token becomes an empty string so that positions stay
                    // aligned.
                    if (handoff.availableQualities.isNotEmpty()) {
                        putStringArrayListExtra(
                            "quality_ids",
                            ArrayList(handoff.availableQualities.map { it.id }),
                        )
                        putStringArrayListExtra(
                            "quality_labels",
                            ArrayList(handoff.availableQualities.map { it.label }),
                        )
                        putIntegerArrayListExtra(
                            "quality_video_ids",
                            ArrayList(handoff.availableQualities.map { it.videoId }),
                        )
                        putStringArrayListExtra(
                            "quality_media_urls",
                            ArrayList(handoff.availableQualities.map { it.mediaUrl }),
                        )
                        putStringArrayListExtra(
                            "quality_handoff_tokens",
                            ArrayList(handoff.availableQualities.map { it.handoffToken.orEmpty() }),
                        )
                        putIntegerArrayListExtra(
                            "quality_default_flags",
                            ArrayList(handoff.availableQualities.map { quality -> if (quality.isDefault) 1 else 0 }),
                        )
                        putIntegerArrayListExtra(
                            "quality_selected_flags",
                            ArrayList(handoff.availableQualities.map { quality -> if (quality.isSelected) 1 else 0 }),
                        )
                    }
                    // The subtitle lists follow the same parallel-list rule as the quality lists.
                    // A missing language becomes an empty string to keep indexes matched across
                    // lists.
                    if (handoff.subtitleTracks.isNotEmpty()) {
                        putStringArrayListExtra(
                            "subtitle_track_ids",
                            ArrayList(handoff.subtitleTracks.map { it.id }),
                        )
                        putStringArrayListExtra(
                            "subtitle_track_labels",
                            ArrayList(handoff.subtitleTracks.map { it.label }),
                        )
                        putStringArrayListExtra(
                            "subtitle_track_languages",
                            ArrayList(handoff.subtitleTracks.map { it.language.orEmpty() }),
                        )
                        putStringArrayListExtra(
                            "subtitle_track_urls",
                            ArrayList(handoff.subtitleTracks.map { it.url }),
                        )
                        putStringArrayListExtra(
                            "subtitle_track_mime_types",
                            ArrayList(handoff.subtitleTracks.map { it.mimeType }),
                        )
                        putIntegerArrayListExtra(
                            "subtitle_track_default_flags",
                            ArrayList(handoff.subtitleTracks.map { track -> if (track.isDefault) 1 else 0 }),
                        )
                    }
                }

                // With an Activity, CLEAR_TOP with SINGLE_TOP starts the player in the caller's
                // task. Without one, NEW_TASK is required to start from a non-Activity context.
                // ActivityNotFoundException is mapped to Install because the component could not
                // be found at start time. Every other exception becomes LaunchFailed.
                return try {
                    val activity = context.findActivity()
                    if (activity != null) {
                        val launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        playbackIntent.addFlags(launchFlags)
                        activity.startActivity(playbackIntent)
                    } else {
                        playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(playbackIntent)
                    }
                    ExternalPlayerLaunchResult.Launched
                } catch (_: ActivityNotFoundException) {
                    ExternalPlayerLaunchResult.ActionRequired(ExternalPlayerRequirement.Install)
                } catch (_: Exception) {
                    ExternalPlayerLaunchResult.LaunchFailed
                }
            }
        }
    }

    /**
     * Uses the same availability gate and start logic as launch, but the media URL comes from the
     * resolveEndpointUrl argument instead of the handoff. No quality or subtitle lists are sent.
     * The channel category fills the subtitle extra.
     */
    fun launchLiveSports(
        context: Context,
        handoff: LiveSportsHandoffDto,
        resolveEndpointUrl: String,
    ): ExternalPlayerLaunchResult {
        return when (val availability = resolveAvailability(context)) {
            is ExternalPlayerAvailability.RequiresAction -> {
                ExternalPlayerLaunchResult.ActionRequired(availability.requirement)
            }

            ExternalPlayerAvailability.Ready -> {
                val playbackIntent = Intent(ExternalPlayerContract.actionPlay).apply {
                    setClassName(
                        ExternalPlayerContract.playerPackage,
                        ExternalPlayerContract.playerActivity,
                    )
                    putExtra("title", handoff.channel.name.trim())
                    putExtra("subtitle", handoff.channel.category.trim())
                    // For a channel id of 42, this gives a content_id of "live-sports-42" and a
                    // video_id of "42".
                    putExtra("content_id", "live-sports-${handoff.channel.id}")
                    putExtra("video_id", handoff.channel.id.toString())
                    // Unlike launch, the token is put without any blank check.
                    putExtra("handoff_token", handoff.handoffToken)
                    // The logo is checked only for null or blank. It does not go through
                    // normalizeOptionalPlayerText, so the "null" and "undefined" filtering and the
                    // whitespace collapsing do not apply here.
                    handoff.channel.logoUrl
                        ?.takeIf { it.isNotBlank() }
                        ?.let { artworkUrl -> putExtra("artwork_url", artworkUrl) }
                    putExtra("media_url", resolveEndpointUrl)
                    putExtra("playback_mode", handoff.playbackMode)
                    putExtra("user_agent", ExternalPlayerContract.playbackUserAgent)
                }

                return try {
                    val activity = context.findActivity()
                    if (activity != null) {
                        val launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        playbackIntent.addFlags(launchFlags)
                        activity.startActivity(playbackIntent)
                    } else {
                        playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(playbackIntent)
                    }
                    ExternalPlayerLaunchResult.Launched
                } catch (_: ActivityNotFoundException) {
                    ExternalPlayerLaunchResult.ActionRequired(ExternalPlayerRequirement.Install)
                } catch (_: Exception) {
                    ExternalPlayerLaunchResult.LaunchFailed
                }
            }
        }
    }

    /**
     * Returns null only for NameNotFoundException, and any other exception reaches the caller. API
     * 33 and above use the PackageInfoFlags overload, and older versions use the deprecated int
     * flags form.
     */
    private fun getInstalledPlayerPackageInfo(context: Context): PackageInfo? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    ExternalPlayerContract.playerPackage,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(ExternalPlayerContract.playerPackage, 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Builds the same explicit action and component that the launch methods use. The check passes
     * when the package manager resolves it with MATCH_DEFAULT_ONLY.
     */
    private fun canResolvePlayerActivity(context: Context): Boolean {
        val playerIntent = Intent(ExternalPlayerContract.actionPlay).apply {
            setClassName(
                ExternalPlayerContract.playerPackage,
                ExternalPlayerContract.playerActivity,
            )
        }
        val packageManager = context.packageManager
        val resolveInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.resolveActivity(
                playerIntent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.resolveActivity(playerIntent, PackageManager.MATCH_DEFAULT_ONLY)
        }
        return resolveInfo != null
    }

    /**
     * Walks the ContextWrapper chain through baseContext until it finds an Activity. The loop ends
     * at the first context that is not a wrapper, so an application context returns null.
     */
    private fun Context.findActivity(): Activity? {
        if (this is Activity) return this
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
    /**
     * Collapses each run of whitespace into one space and trims the ends. It returns null for an
     * empty result or for "null" or "undefined" in any case. For example, " Season\t2 " becomes
     * "Season 2", and "NULL" becomes null. Lowercasing with Locale.ROOT keeps the comparison
     * independent of the device locale.
     */
    private fun normalizeOptionalPlayerText(value: String?): String? {
        val normalized = value?.replace(Regex("\\s+"), " ")?.trim()
        if (normalized.isNullOrEmpty()) {
            return null
        }

        val lowered = normalized.lowercase(Locale.ROOT)
        return when (lowered) {
            "null", "undefined" -> null
            else -> normalized
        }
    }

}
