/*
 * Maps a lazy-list index to the content type of the item at that position.
 */
package com.solvidor.tv.feature.home

internal class HomeLiveMatchesContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(idx: Int): Any?  = contentType(items[idx])
}
