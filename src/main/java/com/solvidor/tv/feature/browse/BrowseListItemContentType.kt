/*
 * Maps a list index to its item's content type using the stored list.
 */
package com.solvidor.tv.feature.browse

internal class BrowseListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
