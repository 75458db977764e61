package com.solvidor.tv.feature.livesports

/**
 * Clears the list screen's launch error, exactly as the Second variant does.
 */
private class LiveSportsScreenClearLaunchErrorFirst(
    private val viewModel: LiveSportsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
