package com.solvidor.tv.feature.livesports

/**
 * Always returns null, so all quality chips share one content type.
 */
internal object LiveSportsQualityFilterNullContentType : (String) -> Nothing? {
    override fun invoke(quality: String): Nothing? = null
}
