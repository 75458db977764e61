package com.solvidor.tv.feature.details

/**
 * Wraps a single WatchTarget; being private, it is visible only in this file.
 */
private data class QualityPickerState(
    val target: WatchTarget,
)
