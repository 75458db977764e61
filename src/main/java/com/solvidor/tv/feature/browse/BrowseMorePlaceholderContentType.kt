/*
 * Index-based content type: invoke(index) passes items[index] to the given contentType function.
 */
package com.solvidor.tv.feature.browse

internal class BrowseMorePlaceholderContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
