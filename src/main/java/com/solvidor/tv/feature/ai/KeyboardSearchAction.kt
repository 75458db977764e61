/*
 * Bridges the text field's keyboard action to runKeyboardSearch: it captures the keyboard
 * controller, view model, query, mode and eight visibility flags, and on each action forwards them
 * together with the action scope it is given.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

// Keyboard action handler of the assistant's text input.
internal class KeyboardSearchAction(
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
) : (KeyboardActionScope) -> Unit {
    /**
     * Runs when the text field's keyboard action fires.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // The scope goes last, after the twelve captured values, and is the only argument not
        // fixed when this object is built.
        runKeyboardSearch(keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput, scope)
    }
}
