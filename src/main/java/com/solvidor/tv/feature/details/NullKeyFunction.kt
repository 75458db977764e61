package com.solvidor.tv.feature.details

/**
 * Returns null for any input, so it never yields a key.
 */
private object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
