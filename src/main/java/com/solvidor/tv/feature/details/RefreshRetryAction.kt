/*
 * Exposes the view model's refresh as a no-argument callback object.
 */
package com.solvidor.tv.feature.details

internal class RefreshRetryAction(
    private val viewModel: ContentDetailsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
