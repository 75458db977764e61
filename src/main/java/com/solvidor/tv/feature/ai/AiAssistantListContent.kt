/*
 * Lets the assistant screen pass its whole list as one (LazyListScope) -> Unit value. The
 * constructor captures the screen's states, the view model, the strings and the callbacks, and
 * invoke forwards all of them with the scope to aiAssistantListContent, which emits the items. The
 * states are star-typed here and are cast back inside that function, so each one must still hold
 * the type the screen created it with.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.solvidor.tv.core.ui.AppStrings

// Content of the assistant's lazy list, built from the captured screen state.
internal class AiAssistantListContent(
    private val onBack: () -> Unit,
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
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel,
    private val uiState: State<*>,
    private val presets: List<*>,
    private val activeGuide: MutableState<*>,
    private val selectedMood: MutableState<*>,
    private val selectedContentKind: MutableState<*>,
    private val customMood: MutableState<*>,
    private val customContentKind: MutableState<*>,
    private val selectedGenre: MutableState<*>,
    private val customGenre: MutableState<*>,
    private val selectedSection: MutableState<*>,
    private val customSection: MutableState<*>,
    private val strings: AppStrings,
    private val onOpenResult: (Any?) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * The lazy list calls this to build its content. States are held as references, so each call
     * sees their current values.
     */
    override fun invoke(scope: LazyListScope) {
        // The argument order must match aiAssistantListContent's parameter list exactly. Many
        // neighbouring parameters share the type MutableState<*>, so swapping two of them still
        // compiles; the mistake would only show as the wrong step opening, or as a cast failing
        // when a value is used.
        aiAssistantListContent(onBack, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput, keyboardController, viewModel, uiState, presets, activeGuide, selectedMood, selectedContentKind, customMood, customContentKind, selectedGenre, customGenre, selectedSection, customSection, strings, onOpenResult, scope)
    }
}
