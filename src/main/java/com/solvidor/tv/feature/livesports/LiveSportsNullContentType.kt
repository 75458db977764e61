package com.solvidor.tv.feature.livesports

/** Default content type for lazy-list items: always null. */
object LiveSportsNullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items in one reuse pool.
     */
    override fun invoke(value: Any?): Nothing? = null
}
