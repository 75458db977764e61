/*
 * Turns a custom content kind search into a no-argument callback: the sixteen captured values go
 * to runCustomContentKindSearch, which decides what happens. Most fields are MutableState holders,
 * so that function gets the holders themselves and can read or set their contents as they are at
 * click time, not as they were when this object was built.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds four states, then the keyboard controller and view model, then ten more states.
 */
internal class CustomContentKindSearchAction(
    private val customContentKind: MutableState<*>,
    private val selectedContentKind: MutableState<*>,
    private val selectedMood: MutableState<*>,
    private val customMood: MutableState<*>,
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
        // Arguments follow the constructor order; the fourteen MutableState<*> arguments share one
        // type, so a swap would still compile.
        runCustomContentKindSearch(customContentKind, selectedContentKind, selectedMood, customMood, keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
