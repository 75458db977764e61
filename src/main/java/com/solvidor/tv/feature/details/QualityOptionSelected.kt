/*
 * Binds a fixed picker state and the screen's context to the quality-choice handler. The result is
 * a one-argument callback that takes the chosen WatchQualityOptionDto.
 */
package com.solvidor.tv.feature.details

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.model.WatchQualityOptionDto
import com.solvidor.tv.core.ui.AppStrings
import kotlinx.coroutines.CoroutineScope

/**
 * pickerState is a plain value fixed at construction, so a changed picker needs a new instance.
 * sheetVisible, selectedQuality and pendingQuality are shared MutableState references, so writes
 * through them reach the caller.
 */
internal class QualityOptionSelected(
    private val pickerState: QualityPickerState,
    private val sheetVisible: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val strings: AppStrings,
    private val content: ContentDetailDto,
    private val selectedQuality: MutableState<String?>,
    private val pendingQuality: MutableState<String?>,
    private val repository: CatalogRepository,
    private val model: ContentDetailsViewModel,
) : (WatchQualityOptionDto) -> Unit {
    /**
     * The chosen option is the only input that changes per call. Every other argument to
     * onQualityOptionSelected comes from the constructor.
     */
    override fun invoke(option: WatchQualityOptionDto) {
        onQualityOptionSelected(
            pickerState = pickerState,
            sheetVisible = sheetVisible,
            scope = scope,
            context = context,
            strings = strings,
            content = content,
            selectedQuality = selectedQuality,
            pendingQuality = pendingQuality,
            repository = repository,
            model = model,
            option = option,
        )
    }
}
