package com.solvidor.tv.feature.details

/**
 * Wraps the single WatchTarget whose qualities the picker offers.
 */
internal data class QualityPickerState(
    val target: WatchTarget,
)
