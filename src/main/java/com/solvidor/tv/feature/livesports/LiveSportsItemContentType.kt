package com.solvidor.tv.feature.livesports

/** Maps a lazy-list index to the content type of the item at that index. */
class LiveSportsItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Index must be within items; equal types let item layouts be reused.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
