/*
 * Holds the series screen's repository, callbacks, strings, category data and watched slugs so
 * that one object can act as a pager's per-page content. Each call forwards them, together with
 * the page arguments, to seriesTabsScreenPage.
 */
package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.ui.AppStrings

// Pager page content for the series tabs; forwards the captured state to the page composable.
class SeriesTabsPageContent(
    private val repository: CatalogRepository,
    private val onOpenDetails: (String) -> Unit,
    private val strings: AppStrings,
    private val turkishCategory: TaxonomyItemDto?,
    private val watchedSlugs: Set<String>,
    private val onOpenSmartTv: (() -> Unit)?,
    private val hasCategories: Boolean,
    private val sortedCategories: List<TaxonomyItemDto>
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(pageScope: PagerScope, page: Int, composer: Composer, changed: Int) {
        // The captured fields go first, in constructor order, followed by pageScope, page,
        // composer and changed exactly as the pager supplied them.
        seriesTabsScreenPage(
            repository, onOpenDetails, strings, turkishCategory, watchedSlugs, onOpenSmartTv, hasCategories, sortedCategories,
            pageScope, page, composer, changed,
        )
    }
}
