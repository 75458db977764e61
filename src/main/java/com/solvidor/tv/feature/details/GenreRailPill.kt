package com.solvidor.tv.feature.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.solvidor.tv.core.model.TaxonomyReferenceDto
import com.solvidor.tv.core.ui.Pill

internal class GenreRailPill(private val items: List<TaxonomyReferenceDto>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Shows only the genre name; this pill has no click action or selected state.
        Pill(text = items[index].name)
    }
}
