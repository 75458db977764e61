/*
 * Content type function that ignores its item and always returns null.
 */
package com.solvidor.tv.feature.browse

internal object BrowseNullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
