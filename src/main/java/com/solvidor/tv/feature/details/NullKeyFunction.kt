package com.solvidor.tv.feature.details

/**
 * Returns null for any input, so it never yields a key.
 */
internal object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
