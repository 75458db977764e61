package com.solvidor.tv.feature.details

/**
 * Each invoke calls viewModel.refresh(), the same as RefreshAction.
 */
private class RefreshRetryAction(
    private val viewModel: ContentDetailsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
