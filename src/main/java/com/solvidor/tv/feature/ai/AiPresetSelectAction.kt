/*
 * Turns a tap on one prompt preset into the matching assistant flow. The preset's label picks the
 * path. One label starts the mood guide, and two labels start the typed guide for "movie" or
 * "series". Any other label searches the preset's own query and mode at once. All picker and guide
 * state lives in shared MutableState holders. The same holders are handed to startMoodGuide,
 * startTypedGuide or runSearch, so whichever path runs works on one common set of screen state.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class AiPresetSelectAction(
    private val preset: AiPromptPreset,
    private val mode: MutableState<String>,
    private val activeGuide: MutableState<String>,
    private val selectedMood: MutableState<String>,
    private val selectedContentKind: MutableState<String>,
    private val customMood: MutableState<String>,
    private val customContentKind: MutableState<String>,
    private val showMoodPicker: MutableState<Boolean>,
    private val showMoodContentPicker: MutableState<Boolean>,
    private val showCustomMoodInput: MutableState<Boolean>,
    private val showCustomContentKindInput: MutableState<Boolean>,
    private val showGenrePicker: MutableState<Boolean>,
    private val showSectionPicker: MutableState<Boolean>,
    private val selectedGenre: MutableState<String>,
    private val customGenre: MutableState<String>,
    private val selectedSection: MutableState<String>,
    private val customSection: MutableState<String>,
    private val showCustomGenreInput: MutableState<Boolean>,
    private val showCustomSectionInput: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: AiAssistantViewModel
) : () -> Unit {
    /**
     * Labels are matched by exact string equality. A preset whose label differs by any character,
     * including whitespace, falls to the else branch and runs as a plain search.
     */
    override fun invoke() {
        // Guided presets open their pickers; any other preset searches its query right away.
        when (preset.label) {
            "حسب مزاجي اليوم" -> {
                // Only the mood path sets mode here, and it sets it before the guide starts. The
                // typed paths leave mode unchanged and pass their kind as the last argument to
                // startTypedGuide instead.
                mode.value = "mood"
                startMoodGuide(
                    activeGuide, selectedMood, selectedContentKind, customMood, customContentKind,
                    showMoodPicker, showMoodContentPicker, showCustomMoodInput, showCustomContentKindInput,
                    showGenrePicker, showSectionPicker
                )
            }
            "أبحث عن فيلم" -> startTypedGuide(
                activeGuide, selectedGenre, customGenre, selectedSection, customSection,
                selectedMood, selectedContentKind, showGenrePicker, showCustomGenreInput,
                showSectionPicker, showCustomSectionInput, showMoodPicker, showMoodContentPicker, "movie"
            )
            "أبحث عن مسلسل" -> startTypedGuide(
                activeGuide, selectedGenre, customGenre, selectedSection, customSection,
                selectedMood, selectedContentKind, showGenrePicker, showCustomGenreInput,
                showSectionPicker, showCustomSectionInput, showMoodPicker, showMoodContentPicker, "series"
            )
            else -> {
                // Clears activeGuide before searching, so a guide started by an earlier preset is
                // not left set during a direct search.
                activeGuide.value = ""
                // Writes the preset's query into the shared query state before searching.
                // runSearch still receives preset.query and preset.mode as explicit arguments
                // alongside that holder.
                query.value = preset.query
                runSearch(
                    keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput,
                    showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput,
                    showSectionPicker, showCustomSectionInput, preset.query, preset.mode
                )
            }
        }
    }
}
