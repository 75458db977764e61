/*
 * A function object for the custom-mood submit button. Calling it hands its seven held states to
 * acceptCustomMood, which takes the typed mood, copies it into the query field and opens the
 * content-kind step.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AcceptCustomMoodAction(
    private val customMood: MutableState<*>,
    private val selectedMood: MutableState<*>,
    private val query: MutableState<*>,
    private val showMoodPicker: MutableState<*>,
    private val showCustomMoodInput: MutableState<*>,
    private val showMoodContentPicker: MutableState<*>,
    private val showCustomContentKindInput: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        acceptCustomMood(customMood, selectedMood, query, showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput)
    }
}
