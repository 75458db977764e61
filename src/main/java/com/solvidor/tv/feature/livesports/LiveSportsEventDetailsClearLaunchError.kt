/*
 * Zero-argument callback that clears the event-details view model's launch error.
 */
package com.solvidor.tv.feature.livesports

internal class LiveSportsEventDetailsClearLaunchError(
    private val viewModel: LiveSportsEventDetailsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearLaunchError()
    }
}
