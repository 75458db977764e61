package com.solvidor.tv.feature.livesports

/**
 * Clears the list screen's launch error, exactly as the First variant does.
 */
private class LiveSportsScreenClearLaunchErrorSecond(
    private val viewModel: LiveSportsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
