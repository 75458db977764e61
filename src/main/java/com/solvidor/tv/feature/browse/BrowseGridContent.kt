/*
 * Builds the browse grid's rows by handing twenty-five captured screen values and the grid scope
 * to browseGridContent. Most fields are references fixed at construction, such as titles, labels,
 * filter flags and the effective type and section. Three fields are state holders, for the search
 * query, the open sheet and the UI state, so browseGridContent can read their current contents
 * when the grid is built. Five fields are nullable: the headline card, the page, onBack,
 * resetSection and effectiveSectionSlug.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings

/** The browse grid's content builder: holds the screen's values and adds its rows to the grid. */
class BrowseGridContent(
    @JvmField val headlineFeatured: ContentCardDto?,
    @JvmField val railCards: List<*>,
    @JvmField val page: CatalogPageResponse?,
    @JvmField val items: List<*>,
    @JvmField val effectiveTitle: String,
    @JvmField val effectiveContinueLabel: String,
    @JvmField val strings: AppStrings,
    @JvmField val onBack: Function0<*>?,
    @JvmField val searchQueryState: MutableState<*>,
    @JvmField val showTypeFilter: Boolean,
    @JvmField val showSectionFilter: Boolean,
    @JvmField val activeSelectionLabel: String,
    @JvmField val activeSectionLabel: String,
    @JvmField val activeGenreLabel: String,
    @JvmField val hasActiveFilters: Boolean,
    @JvmField val activeSheetState: MutableState<*>,
    @JvmField val viewModel: BrowseViewModel,
    @JvmField val resetType: String,
    @JvmField val resetSection: String?,
    @JvmField val uiStateHolder: State<*>,
    @JvmField val onOpenDetails: Function1<*, *>,
    @JvmField val typeLabel: String,
    @JvmField val railTitle: String,
    @JvmField val effectiveContentType: String,
    @JvmField val effectiveSectionSlug: String?,
) : (LazyGridScope) -> Any? {

    /**
     * The grid scope goes last, after all twenty-five fields in declaration order; several
     * neighbouring fields share String or MutableState<*>, so a swap would compile.
     */
    override fun invoke(scope: LazyGridScope): Any? =
        browseGridContent(
            headlineFeatured,
            railCards,
            page,
            items,
            effectiveTitle,
            effectiveContinueLabel,
            strings,
            onBack,
            searchQueryState,
            showTypeFilter,
            showSectionFilter,
            activeSelectionLabel,
            activeSectionLabel,
            activeGenreLabel,
            hasActiveFilters,
            activeSheetState,
            viewModel,
            resetType,
            resetSection,
            uiStateHolder,
            onOpenDetails,
            typeLabel,
            railTitle,
            effectiveContentType,
            effectiveSectionSlug,
            scope,
        )
}
