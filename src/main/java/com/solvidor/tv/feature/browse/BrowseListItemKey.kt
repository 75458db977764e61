/*
 * Looks up the item at a list index and returns its key.
 */
package com.solvidor.tv.feature.browse

internal class BrowseListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
