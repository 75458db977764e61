package com.solvidor.tv.feature.details

/**
 * Returns null for every input, so every episode gets the same content type.
 */
internal object EpisodeNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
