package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * What the watch button hands to the player: the hand-off to request, absent when nothing can be
 * played, and the qualities to choose from when there are several.
 */
@Serializable
data class WatchActionDto(
    val handoff: WatchHandoffDto? = null,
    val availableQualities: List<WatchQualityOptionDto> = emptyList(),
)
