package com.solvidor.tv.feature.details

/**
 * Returns null for any item, so no key is supplied for it.
 */
internal object GenreRailNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
