package com.solvidor.tv.feature.livesports

/** Maps a lazy-list index to the key of the item at that index. */
class LiveSportsItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Index must be within items; keys must be unique per list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
