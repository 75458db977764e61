package com.solvidor.tv.feature.livesports

/**
 * Private to this file, so visible only to declarations here.
 */
private enum class MatchState {
    UPCOMING,
    LIVE,
    ENDED,
}
