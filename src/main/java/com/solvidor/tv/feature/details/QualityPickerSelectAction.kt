/*
 * Binds one quality option to the select callback, so invoking it passes that option on.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.WatchQualityOptionDto

private class QualityPickerSelectAction(
    private val onSelectQuality: (WatchQualityOptionDto) -> Unit,
    private val quality: WatchQualityOptionDto,
) : () -> Unit {
    override fun invoke() = onSelectQuality(quality)
}
