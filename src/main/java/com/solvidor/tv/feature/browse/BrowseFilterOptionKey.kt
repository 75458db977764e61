/*
 * Turns a per-item key function into a per-index one by reading items[index].
 */
package com.solvidor.tv.feature.browse

internal class BrowseFilterOptionKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
