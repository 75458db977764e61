/*
 * Adapts the list screen's data and callbacks into a LazyListScope builder lambda that fills the
 * scope through addLiveSportsScreenItems.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.player.ExternalPlayerRequirement
import com.solvidor.tv.core.ui.AppStrings

/**
 * The lists, copy and strings are fixed when the object is built, so showing changed data needs a
 * new instance. The State and MutableState holders are passed on as holders, so the callee sees
 * whatever values they hold when it reads them.
 */
internal class LiveSportsScreenListContent(
    private val events: List<LiveSportsEventDto>,
    private val channels: List<LiveSportsChannelDto>,
    private val qualities: List<String>,
    private val copy: LiveSportsCopy,
    private val strings: AppStrings,
    private val onRetry: () -> Unit,
    private val selectedEventForQuality: MutableState<LiveSportsEventDto?>,
    private val requiredPlayerAction: MutableState<ExternalPlayerRequirement?>,
    private val onDismiss: () -> Unit,
    private val viewModel: LiveSportsViewModel,
    private val selectedFilter: State<LiveSportsTabItem>,
    private val selectedQuality: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Every constructor field is forwarded unchanged, together with the scope being built.
        addLiveSportsScreenItems(
            events = events,
            channels = channels,
            qualities = qualities,
            copy = copy,
            strings = strings,
            onRetry = onRetry,
            selectedEventForQuality = selectedEventForQuality,
            requiredPlayerAction = requiredPlayerAction,
            onDismiss = onDismiss,
            viewModel = viewModel,
            selectedFilter = selectedFilter,
            selectedQuality = selectedQuality,
            scope = scope,
        )

    }
}
