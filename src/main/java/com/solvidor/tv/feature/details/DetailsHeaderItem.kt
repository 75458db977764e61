package com.solvidor.tv.feature.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import android.content.Context
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.ui.AppStrings
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the inputs the header item needs. target may be null and is passed on as is; the three
 * MutableState fields are shared with the caller.
 */
internal class DetailsHeaderItem(
    private val strings: AppStrings,
    private val content: ContentDetailDto,
    private val target: WatchTarget?,
    private val scope: CoroutineScope,
    private val context: Context,
    private val repository: CatalogRepository,
    private val model: ContentDetailsViewModel,
    private val qualityPicker: MutableState<QualityPickerState?>,
    private val sheetVisible: MutableState<Boolean>,
    private val selectedQuality: MutableState<String?>,
) {

    /**
     * Must be called during composition. itemScope is the item scope that DetailsHeader extends.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        itemScope.DetailsHeader(
            strings = strings,
            content = content,
            target = target,
            scope = scope,
            context = context,
            repository = repository,
            model = model,
            qualityPicker = qualityPicker,
            sheetVisible = sheetVisible,
            selectedQuality = selectedQuality,
        )
    }
}
