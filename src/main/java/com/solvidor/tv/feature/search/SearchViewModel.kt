/*
 * Drives the search screen through one state flow that each step copies and replaces. On creation
 * it loads bootstrap data once. Each search cancels the previous job, parses the query into an
 * intent, marks loading, then fetches a catalog page or free-text results and writes back the page
 * or a user-facing error.
 */
package com.solvidor.tv.feature.search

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

class SearchViewModel(
    private val repository: CatalogRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()
    private var searchJob: Job? = null

    init {
        preloadBootstrap()
    }

    private fun preloadBootstrap() {
        viewModelScope.launch {
            // A failed bootstrap load is dropped and bootstrap stays null.
            runCatching { repository.getBootstrap() }
                .onSuccess { response -> _uiState.value = _uiState.value.copy(bootstrap = response) }
        }
    }

    fun search(query: String) {
        // A new query cancels the request before it, so only the latest query's reply shows.
        searchJob?.cancel()
        if (query.isBlank()) {
            // Blank input such as "   " resets results, label, error and loading without any
            // request.
            _uiState.value = _uiState.value.copy(page = null, activeIntentLabel = null, error = null, loading = false)
            return
        }

        // Parsed before launching, so the hint label is ready for the first loading state.
        val intent = parseSearchIntent(query)

        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null, activeIntentLabel = intent.hintLabel)
            // runCatching also catches cancellation, so ensureActive in onFailure rethrows it for
            // a superseded job and its error never replaces the newer query's state.
            runCatching {
                // A recognised content type browses the catalog instead of running a free-text search
                if (intent.contentType != null) {
                    // An empty cleaned query becomes null, so a query that only named a type sends
                    // no text filter.
                    repository.getCatalog(
                        contentType = intent.contentType,
                        query = intent.cleanedQuery.ifBlank { null }
                    )
                } else {
                    repository.search(intent.rawQuery)
                }
            }
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        page = response,
                        activeIntentLabel = intent.hintLabel
                    )
                }
                .onFailure { error ->
                    ensureActive()
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = error.toUserFacingMessage(),
                        activeIntentLabel = intent.hintLabel
                    )
                }
        }
    }
}
