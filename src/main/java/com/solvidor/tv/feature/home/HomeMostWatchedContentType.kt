/*
 * Maps a list position to its item's content type by calling contentType on items[index], which
 * throws for an index outside items.
 */
package com.solvidor.tv.feature.home

private class HomeMostWatchedContentType<in T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
