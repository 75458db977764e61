/*
 * Wraps the mood-picker state holders as a (String) -> Unit callback. Each call passes the chosen
 * mood and those holders to acceptMood. The holders themselves are passed rather than their
 * values, so acceptMood reads and changes the state as it is at call time.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AcceptMoodAction(
    private val selectedMood: MutableState<String>,
    private val query: MutableState<String>,
    private val showMoodPicker: MutableState<Boolean>,
    private val showCustomMoodInput: MutableState<Boolean>,
    private val showMoodContentPicker: MutableState<Boolean>,
    private val showCustomContentKindInput: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(mood: String) = acceptMood(
        selectedMood, query, showMoodPicker, showCustomMoodInput,
        showMoodContentPicker, showCustomContentKindInput, mood
    )
}
