/*
 * Turns a per-item content-type lambda into an index-based lookup over items.
 */
package com.solvidor.tv.feature.details

internal class GenreRailItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
