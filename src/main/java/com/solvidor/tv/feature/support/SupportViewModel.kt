/*
 * Drives the support screen by keeping one SupportUiState in a state flow and replacing it with
 * copies from coroutines in viewModelScope. Creation loads the request list; refresh reloads it,
 * submit sends a request and then reloads, and clearFeedback resets the submission flags.
 * Repository failures are caught and stored as user-facing messages.
 */
package com.solvidor.tv.feature.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import com.solvidor.tv.core.support.SupportRepository
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SupportViewModel(
    private val repository: SupportRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(SupportUiState())
    val uiState: StateFlow<SupportUiState> = _uiState.asStateFlow()

    init {
        // Starts loading at creation, so the default loading = true state is resolved without the
        // screen having to call refresh.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clears any earlier error but keeps the current items, so a reload shows the old list
            // while loading.
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            runCatching { repository.listRequests() }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(loading = false, error = null, items = it)
                }
                .onFailure {
                    _uiState.value =
                        _uiState.value.copy(
                            loading = false,
                            error = it.toUserFacingMessage(),
                        )
                }
        }
    }

    /**
     * Resets only the submission outcome, leaving list loading, its error and the items as they
     * are.
     */
    fun clearFeedback() {
        _uiState.value =
            _uiState.value.copy(
                submitError = null,
                submittedSuccessfully = false,
            )
    }

    fun submit(
        category: String,
        subject: String,
        message: String,
        contactName: String,
        contactInfo: String,
        attachment: CreateSupportAttachmentDto?,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            _uiState.value =
                _uiState.value.copy(
                    submitting = true,
                    submitError = null,
                    submittedSuccessfully = false,
                )
            runCatching {
                repository.submitRequest(
                    category = category,
                    subject = subject,
                    message = message,
                    contactName = contactName,
                    contactInfo = contactInfo,
                    attachment = attachment,
                )
            }.onSuccess { item ->
                val refreshed = runCatching { repository.listRequests() }.getOrNull()
                // If the follow-up reload fails, the new item is put first and any existing entry
                // with the same id is dropped; for example, items [B, A] with returned item A
                // become [A, B].
                _uiState.value =
                    _uiState.value.copy(
                        submitting = false,
                        submitError = null,
                        submittedSuccessfully = true,
                        items = refreshed ?: (listOf(item) + _uiState.value.items.filterNot { it.id == item.id }),
                    )
                // Runs only after a successful submit, and only once the state already shows
                // success.
                onSuccess()
            }.onFailure {
                _uiState.value =
                    _uiState.value.copy(
                        submitting = false,
                        submitError = it.toUserFacingMessage(),
                        submittedSuccessfully = false,
                    )
            }
        }
    }
}
