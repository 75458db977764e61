/*
 * Adapts runMoodContentSearch to a (GuideOption) -> Unit callback for the content-kind step of the
 * mood guide. The instance holds the mood selections (selectedMood and customMood), the
 * content-kind holder, the query and mode holders, and every picker-visibility flag. It also holds
 * the keyboard controller and the view model. On each call it forwards these together with the
 * tapped option. Because holders are passed and not their values, the search sees the mood chosen
 * in earlier steps.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class MoodContentSearchAction(
    private val selectedContentKind: MutableState<String>,
    private val selectedMood: MutableState<String>,
    private val customMood: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val query: MutableState<String>,
    private val mode: MutableState<String>,
    private val showMoodPicker: MutableState<Boolean>,
    private val showCustomMoodInput: MutableState<Boolean>,
    private val showMoodContentPicker: MutableState<Boolean>,
    private val showCustomContentKindInput: MutableState<Boolean>,
    private val showGenrePicker: MutableState<Boolean>,
    private val showCustomGenreInput: MutableState<Boolean>,
    private val showSectionPicker: MutableState<Boolean>,
    private val showCustomSectionInput: MutableState<Boolean>
) : (GuideOption) -> Unit {
    /**
     * The keyboard controller may be null. It is passed through unchanged, so any null handling is
     * left to runMoodContentSearch.
     */
    override fun invoke(item: GuideOption) = runMoodContentSearch(
        selectedContentKind, selectedMood, customMood, keyboardController, viewModel,
        query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
        showCustomContentKindInput, showGenrePicker, showCustomGenreInput,
        showSectionPicker, showCustomSectionInput, item
    )
}
