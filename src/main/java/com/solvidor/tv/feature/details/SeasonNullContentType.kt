package com.solvidor.tv.feature.details

/**
 * Returns null for any input, so every season gets the same content type.
 */
internal object SeasonNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
