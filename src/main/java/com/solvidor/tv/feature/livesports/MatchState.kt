package com.solvidor.tv.feature.livesports

/**
 * Where an event stands: before its match, during it, or after it.
 */
internal enum class MatchState {
    UPCOMING,
    LIVE,
    ENDED,
}
