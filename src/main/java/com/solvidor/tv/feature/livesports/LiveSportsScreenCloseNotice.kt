package com.solvidor.tv.feature.livesports

/**
 * Clears the list screen's launch error, exactly as LiveSportsScreenClearLaunchError does.
 */
private class LiveSportsScreenCloseNotice(
    private val viewModel: LiveSportsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
