package com.solvidor.tv.feature.details

/**
 * Returns null for any item, so every item gets the same content type.
 */
internal object TagRailNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
