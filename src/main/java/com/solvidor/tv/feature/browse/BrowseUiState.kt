/*
 * Holds one immutable snapshot of the browse screen: load flags, the cards gathered so far, the
 * paging position, and the active filters and query.
 */
package com.solvidor.tv.feature.browse

import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto

/**
 * Starts loading page 1 with type "all" and no filters; the view model replaces it through copy()
 * rather than changing it.
 */
data class BrowseUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val page: CatalogPageResponse? = null,
    val items: List<ContentCardDto> = emptyList(),
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val selectedType: String = "all",
    val selectedSection: String? = null,
    val selectedGenre: String? = null,
    val selectedTag: String? = null,
    val query: String = ""
)
