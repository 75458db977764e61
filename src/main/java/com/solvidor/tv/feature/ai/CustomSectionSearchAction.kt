/*
 * Wraps a custom section search as a no-argument callback. It passes runCustomSectionSearch the
 * typed section, the genre and section choices, the active guide, the keyboard controller, the
 * view model, query, mode and eight visibility flags. The states go as holders, so the search sees
 * their contents as of the call, not as of construction.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Parameterless action over screen state that also holds the keyboard controller and the view
 * model.
 */
internal class CustomSectionSearchAction(
    private val customSection: MutableState<*>,
    private val selectedGenre: MutableState<*>,
    private val customGenre: MutableState<*>,
    private val selectedSection: MutableState<*>,
    private val activeGuide: MutableState<*>,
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
        // Seventeen arguments in constructor order; fifteen share the type MutableState<*>, so a
        // reordering here or in runCustomSectionSearch's signature would compile unnoticed.
        runCustomSectionSearch(customSection, selectedGenre, customGenre, selectedSection, activeGuide, keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
