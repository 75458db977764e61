package com.solvidor.tv.feature.livesports

/**
 * Clears the list screen's launch error; the notice card's close action.
 */
internal class LiveSportsScreenClearLaunchError(
    private val viewModel: LiveSportsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
