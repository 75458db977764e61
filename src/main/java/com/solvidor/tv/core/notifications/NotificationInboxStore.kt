package com.solvidor.tv.core.notifications

import android.content.Context

class NotificationInboxStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Non-positive IDs are ignored. The stored set keeps no order, so the earlier IDs are ranked
     * newest event (highest ID) first; the new ID goes in front before the list is trimmed to
     * MAX_SEEN_IDS, which drops the oldest events.
     */
    fun markSeen(eventId: Int) {
        if (eventId <= 0) return
        // Builds a new set, because a set returned by getStringSet must not be modified.
        val existing = preferences.getStringSet(KEY_SEEN_EVENT_IDS, emptySet()).orEmpty()
        val updated = existing
            .filter(String::isNotBlank)
            .filterNot { it == eventId.toString() }
            .sortedByDescending { it.toLongOrNull() }
            .toMutableList()
            .apply { add(0, eventId.toString()) }
            .take(MAX_SEEN_IDS)
            .toSet()

        preferences.edit().putStringSet(KEY_SEEN_EVENT_IDS, updated).apply()
    }

    fun isSeen(eventId: Int): Boolean {
        // Non-positive IDs are never reported as seen.
        if (eventId <= 0) return false
        val existing = preferences.getStringSet(KEY_SEEN_EVENT_IDS, emptySet()).orEmpty()
        return existing.contains(eventId.toString())
    }

    companion object {
        private const val PREFS_NAME = "push_notification_inbox"
        private const val KEY_SEEN_EVENT_IDS = "seen_event_ids"
        private const val MAX_SEEN_IDS = 200
    }
}
