/*
 * Serves as a no-argument callback that closes the guide. It passes thirteen captured state
 * holders to closeGuide: the active guide, four selections and eight visibility flags. It reads
 * and writes none of them itself.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

/**
 * The back action of every guide step, invoked with no arguments.
 */
internal class CloseGuideAction(
    private val activeGuide: MutableState<*>,
    private val selectedMood: MutableState<*>,
    private val selectedContentKind: MutableState<*>,
    private val selectedGenre: MutableState<*>,
    private val selectedSection: MutableState<*>,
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
        // The order must match closeGuide's parameters; every argument is MutableState<*>, so two
        // swapped states would still compile.
        closeGuide(activeGuide, selectedMood, selectedContentKind, selectedGenre, selectedSection, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
