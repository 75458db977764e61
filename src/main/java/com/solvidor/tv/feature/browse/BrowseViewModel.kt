/*
 * Drives a paged, filterable catalog list. refresh() loads page 1 for a selection and loadMore()
 * appends later pages, both with the same filters and page size. Each publishes by replacing the
 * BrowseUiState in a StateFlow. refresh() cancels both jobs first, so a late reply for an old
 * selection cannot overwrite a newer one.
 */
package com.solvidor.tv.feature.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val repository: CatalogRepository
) : ViewModel() {
    /**
     * Every update copies the current value, so fields not named in copy() keep what they held.
     */
    private val _uiState = MutableStateFlow(BrowseUiState())
    val uiState: StateFlow<BrowseUiState> = _uiState.asStateFlow()
    /**
     * Kept so the next refresh() can cancel an unfinished first-page load.
     */
    private var refreshJob: Job? = null
    /**
     * Kept so refresh() can cancel a next-page load whose items belong to the old filters.
     */
    private var loadMoreJob: Job? = null

    /**
     * Fetches page 1 with the default state's filters as soon as the view model exists.
     */
    init { refresh() }

    /**
     * Each argument defaults to the current selection, so refresh() with no arguments reloads page
     * 1 with the same filters. A new refresh cancels the request before it (a first page or a next
     * page), so only the latest selection's reply shows.
     */
    fun refresh(
        contentType: String = _uiState.value.selectedType,
        sectionSlug: String? = _uiState.value.selectedSection,
        genreSlug: String? = _uiState.value.selectedGenre,
        tagSlug: String? = _uiState.value.selectedTag,
        searchQuery: String = _uiState.value.query
    ) {
        refreshJob?.cancel()
        loadMoreJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Clears the list and stores the new filters before the request, so loadMore() reads
            // them and stays blocked by loading = true until the reply.
            _uiState.value = _uiState.value.copy(
                loading = true, loadingMore = false, error = null, items = emptyList(), currentPage = 1, hasMore = false,
                selectedType = contentType, selectedSection = sectionSlug, selectedGenre = genreSlug, selectedTag = tagSlug, query = searchQuery
            )
            // runCatching also catches a cancelled job's CancellationException; ensureActive()
            // rethrows it so a superseded refresh posts no error.
            runCatching {
                // "all" and a blank query are sent as null rather than as values.
                repository.getCatalog(
                    contentType = contentType.takeIf { it != "all" },
                    query = searchQuery.takeIf { it.isNotBlank() },
                    sectionSlug = sectionSlug,
                    genreSlug = genreSlug,
                    tagSlug = tagSlug,
                    page = 1,
                    limit = BROWSE_PAGE_SIZE
                )
            }.onSuccess { page ->
                _uiState.value = _uiState.value.copy(
                    loading = false, page = page, items = page.items, currentPage = page.page, hasMore = page.hasMore
                )
            }.onFailure { error ->
                ensureActive()
                _uiState.value = _uiState.value.copy(loading = false, error = error.toUserFacingMessage())
            }
        }
    }

    fun loadMore() {
        val current = _uiState.value
        // Skips while either load runs or when the last page reported no more.
        if (current.loading || current.loadingMore || !current.hasMore) return
        val nextPage = current.currentPage + 1
        // Set before launch, so a second call made before the coroutine runs sees loadingMore and
        // returns.
        _uiState.value = current.copy(loadingMore = true)
        loadMoreJob = viewModelScope.launch {
            runCatching {
                repository.getCatalog(
                    contentType = current.selectedType.takeIf { it != "all" },
                    query = current.query.takeIf { it.isNotBlank() },
                    sectionSlug = current.selectedSection,
                    genreSlug = current.selectedGenre,
                    tagSlug = current.selectedTag,
                    page = nextPage,
                    limit = BROWSE_PAGE_SIZE
                )
            }.onSuccess { page ->
                // Drop cards already listed so overlapping pages don't duplicate entries
                val existingIds = current.items.mapTo(HashSet()) { it.id }
                // add() returns false for ids already seen, so duplicates within the page drop
                // too: existing {1,2,3} and page [3,4,4] give [4].
                val appended = page.items.filter { existingIds.add(it.id) }
                _uiState.value = _uiState.value.copy(
                    loadingMore = false,
                    page = page,
                    items = current.items + appended,
                    currentPage = page.page,
                    hasMore = page.hasMore
                )
            }.onFailure {
                // items, currentPage and hasMore stay unchanged, so a later loadMore() retries the
                // same page; no error is shown.
                _uiState.value = _uiState.value.copy(loadingMore = false)
            }
        }
    }
}
