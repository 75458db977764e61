/*
 * Adapts the view model's refresh into a () -> Unit callback.
 */
package com.solvidor.tv.feature.support

internal class SupportScreenRefresh(
    private val viewModel: SupportViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
