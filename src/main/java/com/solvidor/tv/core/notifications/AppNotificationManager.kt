/*
 * Creates the content-updates notification channel and posts notifications that open MainActivity
 * on a deep link built from the push target. On Android versions that use channels, notifications
 * posted to CHANNEL_ID are not shown until ensureChannel has run. Each destination maps to an
 * al-bajali-tv URI that carries event_id and source, and the IDs are also added as extras.
 */
package com.solvidor.tv.core.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solvidor.tv.MainActivity
import com.solvidor.tv.R
import kotlin.random.Random

class AppNotificationManager(private val context: Context) {
    fun ensureChannel() {
        // If the system service is unavailable, no channel is created and the method returns
        // silently.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.push_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        channel.description = context.getString(R.string.push_notification_channel_description)
        manager.createNotificationChannel(channel)
    }

    fun showForegroundNotification(message: ParsedForegroundNotification) {
        // Nothing is posted when the user has turned off notifications for the app.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        val intent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(
                when (message.target.destination) {
                    PushNavigationTarget.Destination.CONTENT -> "al-bajali-tv://content/${message.target.contentSlug}?event_id=${message.target.eventId ?: ""}&source=${message.target.source}"
                    PushNavigationTarget.Destination.LIVE_SPORTS -> {
                        // A known event ID opens that event directly; otherwise the list opens on
                        // the given tab, which defaults to events.
                        if (message.target.liveSportsEventId != null) {
                            "al-bajali-tv://live-sports/event/${message.target.liveSportsEventId}?event_id=${message.target.eventId ?: ""}&source=${message.target.source}"
                        } else {
                            "al-bajali-tv://live-sports?tab=${message.target.tab ?: "events"}&event_id=${message.target.eventId ?: ""}&source=${message.target.source}"
                        }
                    }
                    PushNavigationTarget.Destination.SUPPORT -> "al-bajali-tv://support?event_id=${message.target.eventId ?: ""}&source=${message.target.source}"
                    PushNavigationTarget.Destination.HOME -> "al-bajali-tv://home?event_id=${message.target.eventId ?: ""}&source=${message.target.source}"
                },
            )
            putExtra("event_id", message.target.eventId)
            putExtra("content_slug", message.target.contentSlug)
            putExtra("live_sports_event_id", message.target.liveSportsEventId)
            // data is the URI set above, so this extra repeats it as a string.
            putExtra("deeplink", data?.toString())
            // When MainActivity is already in the task, CLEAR_TOP with SINGLE_TOP reuses it and
            // delivers the intent through onNewIntent.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The request code is the event ID, or a random value from 1000 to 9998 when there is
        // none. With FLAG_UPDATE_CURRENT, an event ID seen again reuses the same PendingIntent and
        // updates its extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            message.target.eventId ?: Random.nextInt(1000, 9999),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // The notification ID follows the same rule, so a repeated event ID replaces its earlier
        // notification. The random fallback is drawn again here and may differ from the request
        // code.
        NotificationManagerCompat.from(context).notify(
            message.target.eventId ?: Random.nextInt(1000, 9999),
            notification,
        )
    }

    companion object {
        const val CHANNEL_ID = "content_updates"
    }
}
