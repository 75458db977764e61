/*
 * Turns a per-item key lambda into an index-based lookup over items.
 */
package com.solvidor.tv.feature.details

internal class GenreRailItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
