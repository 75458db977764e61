/*
 * Pairs a handoff with its quality options; the options default to an empty list when none are
 * given.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.WatchHandoffDto
import com.solvidor.tv.core.model.WatchQualityOptionDto

internal data class WatchTarget(
    val handoff: WatchHandoffDto,
    val availableQualities: List<WatchQualityOptionDto> = emptyList(),
)
