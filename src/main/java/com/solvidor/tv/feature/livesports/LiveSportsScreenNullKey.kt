package com.solvidor.tv.feature.livesports

/**
 * Returns null for every item, so items are keyed by position.
 */
private object LiveSportsScreenNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
