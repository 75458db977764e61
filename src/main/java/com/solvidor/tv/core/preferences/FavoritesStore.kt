/*
 * Keeps the user's favorite content items as a JSON list in SharedPreferences and mirrors them in
 * a StateFlow that callers can observe. Both public toggle overloads turn their DTO into a
 * FavoriteItemDto stamped with the current time, then hand it to the private toggle. That toggle
 * removes the item by id, or puts it at the front. Every change goes through persist, which
 * de-duplicates by id, sorts newest first, writes the JSON and then replaces the flow value.
 * Stored data is read only once, when the store is built.
 */
package com.solvidor.tv.core.preferences

import android.content.Context
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.ContentDetailDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class FavoritesStore(context: Context) {
    private val preferences = context.getSharedPreferences("al_bajali_tv_favorites", Context.MODE_PRIVATE)
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
    /**
     * Declared after preferences and json because loadFavorites reads both while the object is
     * being built; moving it above them would run the load before they are set.
     */
    private val _favorites = MutableStateFlow(loadFavorites())

    val favorites: StateFlow<List<FavoriteItemDto>> = _favorites.asStateFlow()

    /**
     * Checks only the in-memory list, so it matches whatever persist last published.
     */
    fun isFavorite(contentId: Int): Boolean {
        return _favorites.value.any { it.id == contentId }
    }

    fun toggle(item: ContentCardDto) {
        toggle(
            FavoriteItemDto(
                id = item.id,
                slug = item.slug,
                type = item.type,
                title = item.title,
                subtitle = item.subtitle,
                posterUrl = item.posterUrl,
                bannerUrl = item.bannerUrl,
                sectionName = item.section?.name,
                productionYear = item.productionYear,
                addedAt = System.currentTimeMillis(),
            ),
        )
    }

    fun toggle(item: ContentDetailDto) {
        toggle(
            FavoriteItemDto(
                id = item.id,
                slug = item.slug,
                type = item.type,
                title = item.title,
                subtitle = item.subtitle,
                posterUrl = item.posterUrl,
                bannerUrl = item.bannerUrl,
                sectionName = item.section?.name,
                productionYear = item.productionYear,
                addedAt = System.currentTimeMillis(),
            ),
        )
    }

    fun remove(contentId: Int) {
        persist(_favorites.value.filterNot { it.id == contentId })
    }

    /**
     * With the stored list [A (id 1)], toggling id 1 gives an empty list, while toggling a new id
     * 2 gives [B, A], since B carries the newest addedAt.
     */
    private fun toggle(item: FavoriteItemDto) {
        val current = _favorites.value
        val alreadyFavorite = current.any { it.id == item.id }
        val updated = if (alreadyFavorite) {
            current.filterNot { it.id == item.id }
        } else {
            listOf(item) + current
        }

        persist(updated)
    }

    /**
     * distinctBy keeps the first entry for each id before sorting by addedAt, newest first. apply
     * writes to disk in the background, but the flow is updated at once.
     */
    private fun persist(items: List<FavoriteItemDto>) {
        preferences.edit()
            .putString(KEY_FAVORITES, json.encodeToString(ListSerializer(FavoriteItemDto.serializer()), items.distinctBy { it.id }.sortedByDescending { it.addedAt }))
            .apply()
        _favorites.value = items.distinctBy { it.id }.sortedByDescending { it.addedAt }
    }

    /**
     * A missing key gives an empty list. JSON that fails to decode also gives an empty list
     * instead of an exception, so bad stored data shows up as no favorites.
     */
    private fun loadFavorites(): List<FavoriteItemDto> {
        val jsonValue = preferences.getString(KEY_FAVORITES, null) ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(FavoriteItemDto.serializer()), jsonValue)
        }.getOrDefault(emptyList())
            .distinctBy { it.id }
            .sortedByDescending { it.addedAt }
    }

    companion object {
        private const val KEY_FAVORITES = "favorites_json"
    }
}
