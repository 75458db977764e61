/*
 * Click handler bound to one event.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.model.LiveSportsEventDto

internal class LiveSportsScreenEventClick(
    private val event: LiveSportsEventDto,
    private val viewModel: LiveSportsViewModel,
    private val selectedEventForQuality: MutableState<LiveSportsEventDto?>,
) : () -> Unit {
    override fun invoke() {
        // An event with any quality options is stored in selectedEventForQuality instead of being
        // opened, while an empty option list opens the event directly through the view model.
        if (event.availableQualityOptions().isNotEmpty()) {
            selectedEventForQuality.value = event
        } else {
            viewModel.openEvent(event)
        }
    }
}
