/*
 * Bundles eleven Compose MutableState holders into a no-argument function object. Each invocation
 * passes them, unchanged, to startMoodGuide, so any state it writes lands in the caller's shared
 * state.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AiAssistantScreenStartMoodGuide(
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
) : () -> Unit {
    override fun invoke() {
        // Argument order must match startMoodGuide's parameters. Several arguments share the same
        // type, so a swapped pair would still compile.
        startMoodGuide(activeGuide, selectedMood, selectedContentKind, customMood, customContentKind, showMoodPicker, showMoodContentPicker, showCustomMoodInput, showCustomContentKindInput, showGenrePicker, showSectionPicker)
    }
}
