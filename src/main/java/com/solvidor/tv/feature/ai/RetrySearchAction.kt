/*
 * Holds the same twelve values as QuerySearchAction but forwards them to retrySearch instead of
 * runQuerySearch, so the two callbacks can differ even though their captured state is identical.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * The error card's retry. Holds the controller, view model and ten states, and is invoked with no
 * arguments.
 */
internal class RetrySearchAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val query: MutableState<*>,
    private val mode: MutableState<*>,
    private val showMoodPicker: MutableState<*>,
    private val showCustomMoodInput: MutableState<*>,
    private val showMoodContentPicker: MutableState<*>,
    private val showCustomContentKindInput: MutableState<*>,
    private val showGenrePicker: MutableState<*>,
    private val showCustomGenreInput: MutableState<*>,
    private val showSectionPicker: MutableState<*>,
    private val showCustomSectionInput: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // The states go as holders, so retrySearch sees the query and flags as they stand when
        // retry is pressed; their order must match retrySearch, since the shared MutableState<*>
        // type hides a swap.
        retrySearch(keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
