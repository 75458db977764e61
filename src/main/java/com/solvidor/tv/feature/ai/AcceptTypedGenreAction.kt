/*
 * Wraps the genre and section picker holders as a (String) -> Unit callback. Each call passes the
 * typed genre to acceptTypedGenre. The holders themselves are passed, so that function works on
 * the current state.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.runtime.MutableState

internal class AcceptTypedGenreAction(
    private val selectedGenre: MutableState<String>,
    private val showGenrePicker: MutableState<Boolean>,
    private val showCustomGenreInput: MutableState<Boolean>,
    private val showSectionPicker: MutableState<Boolean>,
    private val showCustomSectionInput: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(genre: String) = acceptTypedGenre(
        selectedGenre, showGenrePicker, showCustomGenreInput,
        showSectionPicker, showCustomSectionInput, genre
    )
}
