package com.solvidor.tv.feature.details

/**
 * Returns null for every input, like NullKeyFunction.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
