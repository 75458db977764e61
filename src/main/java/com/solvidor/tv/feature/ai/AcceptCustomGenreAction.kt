/*
 * A function object for the custom-genre submit button. Calling it hands its six held states to
 * acceptCustomGenre, which takes the typed genre and opens the section step.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AcceptCustomGenreAction(
    private val customGenre: MutableState<*>,
    private val selectedGenre: MutableState<*>,
    private val showGenrePicker: MutableState<*>,
    private val showCustomGenreInput: MutableState<*>,
    private val showSectionPicker: MutableState<*>,
    private val showCustomSectionInput: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        acceptCustomGenre(customGenre, selectedGenre, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput)
    }
}
