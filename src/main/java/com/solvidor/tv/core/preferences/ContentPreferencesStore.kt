/*
 * Keeps the user's selected content ratings in private SharedPreferences and exposes them as a
 * StateFlow. Values are normalized on both load and save, so stored and emitted sets share one
 * form, sorted and without duplicates.
 */
package com.solvidor.tv.core.preferences

import android.content.Context
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContentPreferencesStore(
    context: Context
) {
    private val preferences = context.getSharedPreferences(
        "example_tv_content_preferences",
        Context.MODE_PRIVATE
    )

    /**
     * Must stay below preferences, since initializers run in declaration order and this load reads
     * it.
     */
    private val _selectedContentRatings = MutableStateFlow(loadSelectedContentRatings())
    val selectedContentRatings: StateFlow<Set<String>> = _selectedContentRatings.asStateFlow()

    fun setSelectedContentRatings(values: Set<String>) {
        // Blank results are dropped and duplicates merge, e.g. {"tv_pg", "TV PG"} becomes
        // {"TV-PG"}.
        val normalized = values.mapNotNullTo(sortedSetOf(), ::normalizeContentRating)
        preferences.edit()
            .putStringSet(KEY_SELECTED_CONTENT_RATINGS, normalized)
            .apply()
        _selectedContentRatings.value = normalized
    }

    private fun loadSelectedContentRatings(): Set<String> =
        preferences.getStringSet(KEY_SELECTED_CONTENT_RATINGS, emptySet())
            .orEmpty()
            .mapNotNullTo(sortedSetOf(), ::normalizeContentRating)

    companion object {
        private const val KEY_SELECTED_CONTENT_RATINGS = "selected_content_ratings"

        // "tv__ma" becomes "TV--MA" before the dash collapse yields "TV-MA"; null or
        // whitespace-only input returns null.
        fun normalizeContentRating(value: String?): String? {
            return value
                ?.trim()
                ?.uppercase(Locale.ROOT)
                ?.replace("_", "-")
                ?.replace(" ", "")
                // Put a dash after a leading "TV" prefix, e.g. "TVPG" -> "TV-PG"
                ?.replace(Regex("^TV(?=[A-Z0-9])"), "TV-")
                ?.replace(Regex("-+"), "-")
                ?.takeIf { it.isNotBlank() }
        }
    }
}
