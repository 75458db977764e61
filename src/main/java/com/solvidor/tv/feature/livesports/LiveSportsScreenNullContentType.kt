package com.solvidor.tv.feature.livesports

/**
 * Returns null for every item, so all items share one content type.
 */
private object LiveSportsScreenNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
