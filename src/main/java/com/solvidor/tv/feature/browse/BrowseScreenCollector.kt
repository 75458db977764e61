/*
 * Calls loadMore on each emitted true, reading uiState at that moment, but only when hasMore holds
 * and neither loading nor loadingMore is set.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class BrowseScreenCollector(
    private val viewModel: BrowseViewModel,
    private val uiState: State<BrowseUiState>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && uiState.value.hasMore && !uiState.value.loading && !uiState.value.loadingMore) {
            viewModel.loadMore()
        }
    }
}
