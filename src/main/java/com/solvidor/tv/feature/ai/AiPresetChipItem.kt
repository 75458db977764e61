/*
 * Renders one preset chip for each list index and builds its click handler. The handler switches
 * the assistant's shared UI state to the preset and then submits the preset to the view model. The
 * caller owns every MutableState passed in. A click writes the mode, guide, query and picker
 * flags, clears the custom fields for the preset's mode, calls submitPresetPrompt and hides the
 * keyboard. The handler is remembered per preset and state holder, so recomposition reuses it
 * while those references stay the same.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.solvidor.tv.core.ui.runComposable

class AiPresetChipItem(
    private val items: List<AiPromptPreset>,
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
    private val viewModel: AiAssistantViewModel,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int,
    ) = runComposable(composer, changed) {
        with(scope) {
            // An index outside items throws, so the indices must come from this same list.
            val preset = items[index]
            // Keyed on the state holders themselves, not their current values
            val callback = remember(
                preset,
                mode,
                activeGuide,
                selectedMood,
                selectedContentKind,
                customMood,
                customContentKind,
                showMoodPicker,
                showMoodContentPicker,
                showCustomMoodInput,
                showCustomContentKindInput,
                showGenrePicker,
                showSectionPicker,
                selectedGenre,
                customGenre,
                selectedSection,
                customSection,
                showCustomGenreInput,
                showCustomSectionInput,
                query,
                keyboardController,
                viewModel,
            ) {
                // The handler reads state values at click time, so it sees current values even
                // though it is cached.
                callback@{
                    // Clicking the chip that is already active does nothing, so the same prompt is
                    // not submitted twice. This happens when query equals preset.query and both
                    // mode and activeGuide equal preset.mode.
                    if (query.value == preset.query &&
                        mode.value == preset.mode &&
                        activeGuide.value == preset.mode
                    ) {
                        return@callback
                    }
                    // activeGuide is set to the mode name as well, which is the value the
                    // early-return check compares against.
                    mode.value = preset.mode
                    activeGuide.value = preset.mode
                    // All picker panels close whatever the mode, so none stays open over the new
                    // preset.
                    showMoodPicker.value = false
                    showMoodContentPicker.value = false
                    showCustomMoodInput.value = false
                    showCustomContentKindInput.value = false
                    showGenrePicker.value = false
                    showSectionPicker.value = false
                    query.value = preset.query
                    // preset.mode is compared with enum names as strings. Any other value clears
                    // no custom fields but is still submitted.
                    when (preset.mode) {
                        AiAssistantViewModel.AssistantMode.MOOD_AI.name -> {
                            // Mood mode clears both custom texts; its custom-input flags were
                            // already set to false above.
                            customMood.value = ""
                            customContentKind.value = ""
                        }

                        AiAssistantViewModel.AssistantMode.GENRE_AI.name -> {
                            customGenre.value = ""
                            showCustomGenreInput.value = false
                        }

                        AiAssistantViewModel.AssistantMode.SMART_AI.name -> {
                            customSection.value = ""
                            showCustomSectionInput.value = false
                        }
                    }
                    // Submission comes after all the state writes. The keyboard is hidden last,
                    // and only when a controller was given, since it may be null.
                    viewModel.submitPresetPrompt(preset)
                    keyboardController?.hide()
                }
            }
            PromptPresetChip(
                preset = preset,
                onClick = callback,
            )
        }
    }
}
