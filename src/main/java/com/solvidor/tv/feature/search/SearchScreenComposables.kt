/*
 * Supplies a reusable lazy-grid cell that draws a full-width loading poster placeholder.
 */
package com.solvidor.tv.feature.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.solvidor.tv.core.ui.LoadingPosterPlaceholder

internal object SearchScreenComposables {
    /**
     * Kept as a lambda matching a grid item's content signature, so it can be passed as is; the
     * item index is ignored.
     */
    internal val loadingPosterCell: @Composable LazyGridItemScope.(Int) -> Unit =
        { _ ->
            LoadingPosterPlaceholder(
                modifier = Modifier.fillMaxWidth()
            )
        }
}
