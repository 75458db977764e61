/*
 * Drives the assistant screen through one state flow: construction starts a bootstrap fetch, and
 * each search trims its query, cancels any search still running, then posts loading, then reply or
 * error. Every update copies the current state, so bootstrap and search fields survive each
 * other's changes.
 */
package com.solvidor.tv.feature.ai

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

class AiAssistantViewModel(
    private val repository: CatalogRepository
) : ViewModel() {
    /**
     * The assistant's guides, by the names that preset modes carry.
     */
    enum class AssistantMode { MOOD_AI, GENRE_AI, SMART_AI }

    private val _uiState = MutableStateFlow(AiAssistantUiState())
    val uiState: StateFlow<AiAssistantUiState> = _uiState.asStateFlow()
    private var searchJob: Job? = null

    init {
        loadGuideOptions()
    }

    private fun loadGuideOptions() {
        viewModelScope.launch {
            // A failed bootstrap fetch is dropped silently, so bootstrap stays null and no error
            // shows.
            runCatching { repository.getBootstrap() }
                .onSuccess { bootstrap ->
                    _uiState.value = _uiState.value.copy(bootstrap = bootstrap)
                }
        }
    }

    /**
     * A preset searches its own query in its own mode.
     */
    fun submitPresetPrompt(preset: AiPromptPreset) = search(preset.query, preset.mode)

    /**
     * Blank input such as "   " returns without cancelling the current search, and mode defaults
     * to "auto".
     */
    fun search(query: String, mode: String = "auto") {
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return

        // A new query cancels the request before it, so only the latest query's reply shows.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Clearing the old reply and error here keeps a stale result from showing beside the
            // new loading flag.
            _uiState.value = _uiState.value.copy(loading = true, error = null, response = null)
            runCatching { repository.searchWithAiAssistant(cleanQuery, mode) }
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(loading = false, response = response)
                }
                .onFailure { error ->
                    ensureActive()
                    // Reached only while this search is still active; a cancelled one throws
                    // before here, so it cannot overwrite the newer search's state.
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = error.toUserFacingMessage()
                    )
                }
        }
    }
}
