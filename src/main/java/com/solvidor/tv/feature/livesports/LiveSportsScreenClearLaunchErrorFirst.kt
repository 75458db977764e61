package com.solvidor.tv.feature.livesports

/**
 * Clears the list screen's launch error, exactly as the Second variant does.
 */
internal class LiveSportsScreenClearLaunchErrorFirst(
    private val viewModel: LiveSportsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
