/*
 * Packages the toolbar grid item's inputs into a function object. A lazy grid can then invoke it
 * with its item scope, composer and change flags, and browseToolbarItem draws the toolbar from the
 * captured values.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.ui.AppStrings

/** The grid item that holds the browse toolbar: the filter buttons and the reset. */
class BrowseToolbarItem(
    @JvmField val showTypeFilter: Boolean,
    @JvmField val showSectionFilter: Boolean,
    @JvmField val page: CatalogPageResponse?,
    @JvmField val typeLabel: String,
    @JvmField val sectionLabel: String,
    @JvmField val genreLabel: String,
    @JvmField val hasActiveFilters: Boolean,
    @JvmField val searchQueryState: MutableState<*>,
    @JvmField val activeSheetState: MutableState<*>,
    @JvmField val viewModel: BrowseViewModel,
    @JvmField val resetType: String,
    @JvmField val resetSection: String?,
    @JvmField val strings: AppStrings,
    @JvmField val uiStateHolder: State<*>,
) : (LazyGridItemScope, Composer, Int) -> Any? {

    /**
     * The fourteen captured fields go first and the per-call scope, composer and changed go last,
     * so only those three vary between invocations. The argument order must match
     * browseToolbarItem's parameters.
     */
    override fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int): Any? =
        browseToolbarItem(
            showTypeFilter,
            showSectionFilter,
            page,
            typeLabel,
            sectionLabel,
            genreLabel,
            hasActiveFilters,
            searchQueryState,
            activeSheetState,
            viewModel,
            resetType,
            resetSection,
            strings,
            uiStateHolder,
            scope,
            composer,
            changed,
        )
}
