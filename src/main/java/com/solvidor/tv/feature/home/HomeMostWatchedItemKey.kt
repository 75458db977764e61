/*
 * Turns a list position into a key by applying key to items[index].
 */
package com.solvidor.tv.feature.home

private class HomeMostWatchedItemKey<in T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
