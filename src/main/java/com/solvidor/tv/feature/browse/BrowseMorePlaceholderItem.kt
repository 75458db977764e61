package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.solvidor.tv.core.ui.LoadingPosterPlaceholder

/**
 * Each string element stands for one loading slot, so the list size sets how many full-width
 * placeholders appear.
 */
internal class BrowseMorePlaceholderItem(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The item only marks a placeholder slot; its value is not shown.
        items[index]
        LoadingPosterPlaceholder(Modifier.fillMaxWidth())
    }
}
