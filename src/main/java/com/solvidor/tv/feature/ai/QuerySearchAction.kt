/*
 * Gives runQuerySearch the same twelve values KeyboardSearchAction holds, as a plain no-argument
 * callback for callers that have no keyboard action scope to pass.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Same parameter shape as KeyboardSearchAction, but invoked with no KeyboardActionScope.
 */
internal class QuerySearchAction(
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
        // Arguments follow constructor order; ten of them are MutableState<*>, so the compiler
        // would not flag two swapped flags, and a wrong order would show only at run time.
        runQuerySearch(keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
