/*
 * Checks FavoritesStore. toggle adds a card at the front of the list, or removes it if its id is
 * already there, and remove drops one id. A second store on the same context reads the same list
 * back, so the changes are persisted.
 */
package com.solvidor.tv.core.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.PlaybackStateDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FavoritesStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun card(id: Int) = ContentCardDto(
        id = id,
        slug = "item-$id",
        type = "movie",
        title = "Item $id",
        genres = emptyList(),
        tags = emptyList(),
        playback = PlaybackStateDto(available = true, reason = "ok", playbackMode = "direct", browserPlayability = "ok"),
        sortOrder = 0,
    )

    @Test
    fun toggleAddsNewestFirstOrTakesOutAndRemoveDropsOneId() {
        val store = FavoritesStore(context)
        store.toggle(card(1))
        // The 2 ms pauses give each add a distinct time, so newest-first order never ties.
        Thread.sleep(2)
        store.toggle(card(2))
        Thread.sleep(2)
        store.toggle(card(3))
        assertEquals(listOf(3, 2, 1), store.favorites.value.map { it.id })

        // Toggling an id already present removes it.
        store.toggle(card(2))
        assertFalse(store.isFavorite(2))
        Thread.sleep(2)
        // Re-adding 2 after the pause puts it ahead of the rest; removing 3 then leaves [2, 1].
        store.toggle(card(2))
        store.remove(3)
        assertEquals(listOf(2, 1), store.favorites.value.map { it.id })
        // A fresh store sees the same order, so writes reach storage rather than only the first
        // store's state.
        assertEquals(listOf("item-2", "item-1"), FavoritesStore(context).favorites.value.map { it.slug })
    }
}
