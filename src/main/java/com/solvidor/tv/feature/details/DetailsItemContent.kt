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
 * Holds the inputs one list item needs. target may be null and is passed on as is; the three
 * MutableState fields are shared with the caller.
 */
internal class DetailsItemContent(
    private val strings: AppStrings,
    private val content: ContentDetailDto,
    private val target: WatchTarget?,
    private val scope: CoroutineScope,
    private val context: Context,
    private val repository: CatalogRepository,
    private val model: ContentDetailsViewModel,
    private val state: MutableState<QualityPickerState?>,
    private val state1: MutableState<Boolean>,
    private val state2: MutableState<String?>,
) {

    /**
     * Must be called during composition. p1 is the item scope that detailsItem extends.
     */
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        p1.detailsItem(
            strings = strings,
            content = content,
            target = target,
            scope = scope,
            context = context,
            repository = repository,
            model = model,
            state = state,
            state1 = state1,
            state2 = state2,
        )
    }
}
