/*
 * Packages the inputs for a play click into a no-argument callback, so it can be passed as a click
 * handler. Each call forwards the stored values to onPlayClick.
 */
package com.solvidor.tv.feature.details

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.ui.AppStrings
import kotlinx.coroutines.CoroutineScope

internal class PlayClickHandler(
    private val target: WatchTarget?,
    private val qualityPicker: MutableState<QualityPickerState?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val strings: AppStrings,
    private val content: ContentDetailDto,
    private val sheetVisible: MutableState<Boolean>,
    private val selectedQuality: MutableState<String?>,
    private val repository: CatalogRepository,
    private val model: ContentDetailsViewModel,
) : () -> Unit {
    /**
     * target may be null and goes to onPlayClick unchanged. qualityPicker, sheetVisible and
     * selectedQuality are the caller's MutableState objects, so anything onPlayClick writes into
     * them is seen by every other reader.
     */
    override fun invoke() {
        onPlayClick(
            target = target,
            qualityPicker = qualityPicker,
            scope = scope,
            context = context,
            strings = strings,
            content = content,
            sheetVisible = sheetVisible,
            selectedQuality = selectedQuality,
            repository = repository,
            model = model,
        )
    }
}
