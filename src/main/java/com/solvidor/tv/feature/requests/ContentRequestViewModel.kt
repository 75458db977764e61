/*
 * Keeps the content-request screen's state in one StateFlow. It loads the request list when
 * created and sends new requests through the repository. Each change replaces the state with a
 * modified copy, so collectors always get a whole snapshot. Any failure becomes a user-facing
 * message in the error field, and the rest of the state stays as it was.
 */
package com.solvidor.tv.feature.requests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.support.ContentRequestsRepository
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ContentRequestViewModel(
    private val repository: ContentRequestsRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ContentRequestUiState())
    val uiState: StateFlow<ContentRequestUiState> = _uiState.asStateFlow()

    init {
        // Starts loading as soon as the view model is created, so the screen opens in the loading
        // state.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clears any old error before the call, and the current items stay visible until the
            // new list arrives.
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            runCatching { repository.listRequests() }
                .onSuccess { items ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        items = items
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = error.toUserFacingMessage()
                    )
                }
        }
    }

    fun submit(
        contentType: String,
        title: String,
        details: String,
        contactInfo: String
    ) {
        // A title shorter than two characters after trimming, such as " a ", is rejected without
        // calling the repository and without touching the submitting flag.
        val normalizedTitle = title.trim()
        if (normalizedTitle.length < 2) {
            _uiState.value = _uiState.value.copy(
                error = "اكتب اسم الفيلم أو المسلسل المطلوب."
            )
            return
        }

        // This is set before the coroutine starts, so the flag shows at once, and submitted is
        // cleared so an earlier success does not show during this attempt.
        _uiState.value = _uiState.value.copy(
            submitting = true,
            submitted = false,
            error = null
        )
        viewModelScope.launch {
            runCatching {
                repository.submitRequest(
                    contentType = contentType,
                    title = normalizedTitle,
                    details = details,
                    contactInfo = contactInfo
                )
            }.onSuccess {
                // A failed reload after a successful submit keeps the current list.
                val refreshedItems = runCatching { repository.listRequests() }.getOrNull()
                    ?: _uiState.value.items
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    submitting = false,
                    submitted = true,
                    error = null,
                    items = refreshedItems
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    submitting = false,
                    submitted = false,
                    error = error.toUserFacingMessage()
                )
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun reset() {
        // Unlike clearError, this also drops the submitted flag, so the form is ready for another
        // request.
        _uiState.value = _uiState.value.copy(
            submitted = false,
            error = null
        )
    }
}
