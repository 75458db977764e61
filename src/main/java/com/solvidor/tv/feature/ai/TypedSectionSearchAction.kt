/*
 * Adapts runTypedSectionSearch to a (GuideOption) -> Unit callback for the section step of the
 * typed guide. The instance holds the selectedGenre, customGenre and selectedSection holders,
 * activeGuide, the query and mode holders, and all picker-visibility flags. It also holds the
 * keyboard controller and the view model. Each call forwards these with the tapped section option.
 * The genre chosen in the earlier step is reached through its shared holder, not copied in.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class TypedSectionSearchAction(
    private val selectedGenre: MutableState<String>,
    private val customGenre: MutableState<String>,
    private val selectedSection: MutableState<String>,
    private val activeGuide: MutableState<String>,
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
     * The argument order here must match runTypedSectionSearch's parameter list exactly. Many
     * parameters share the type MutableState<Boolean>, so a swapped pair would still compile while
     * toggling the wrong picker.
     */
    override fun invoke(item: GuideOption) = runTypedSectionSearch(
        selectedGenre, customGenre, selectedSection, activeGuide, keyboardController,
        viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
        showCustomContentKindInput, showGenrePicker, showCustomGenreInput,
        showSectionPicker, showCustomSectionInput, item
    )
}
