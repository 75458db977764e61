/*
 * Content-type function that ignores its item and always returns null.
 */
package com.solvidor.tv.feature.browse

internal object BrowseGridNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
