/*
 * Maps a lazy-list index to the stable key of the item there.
 */
package com.solvidor.tv.feature.home

internal class HomeLiveMatchesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    public override operator fun invoke(idx: Int): Any  = key(items[idx])
}
