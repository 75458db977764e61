/*
 * Fetches follow-ups from the catalog repository into an observable state flow. It fetches once on
 * construction and again on each refresh call, moving the state from loading to either a response
 * or a user-facing error message.
 */
package com.solvidor.tv.feature.followups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FollowUpsViewModel(private val repository: CatalogRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(FollowUpsUiState())
    val uiState: StateFlow<FollowUpsUiState> = _uiState.asStateFlow()
    
    init {
        refresh()
    }
    
    fun refresh() {
        viewModelScope.launch {
            // Copying keeps any earlier response visible during a reload while clearing the
            // previous error.
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            // A successful load replaces the whole state, which drops any error. A failure keeps
            // the last response. Overlapping refreshes run independently, and whichever finishes
            // last sets the final state.
            runCatching { repository.getFollowUps() }
                .onSuccess { response ->
                    _uiState.value = FollowUpsUiState(loading = false, response = response)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(loading = false, error = e.toUserFacingMessage())
                }
        }
    }
}
