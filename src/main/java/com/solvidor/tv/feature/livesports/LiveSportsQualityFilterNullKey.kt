package com.solvidor.tv.feature.livesports

/**
 * Always returns null, so quality chips are keyed by position.
 */
internal object LiveSportsQualityFilterNullKey : (String) -> Nothing? {
    override fun invoke(quality: String): Nothing? = null
}
