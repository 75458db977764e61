package com.solvidor.tv.feature.details

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.model.SeasonDetailDto
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.preferences.FavoritesStore
import com.solvidor.tv.core.ui.AppStrings
import kotlinx.coroutines.CoroutineScope

/**
 * Lets buildDetailsList run as a (LazyListScope) -> Unit content block. Plain values such as content,
 * seasonDto, list and flag are fixed at construction, so changing them needs a new instance. The
 * MutableState and MutableIntState fields are read through their references.
 */
internal class DetailsListBuilder(
    private val content: ContentDetailDto,
    private val target: WatchTarget?,
    private val store: FavoritesStore,
    private val target1: SeriesNotificationTarget?,
    private val list: List<ContentCardDto>,
    private val seasonDto: SeasonDetailDto?,
    private val onRefresh: () -> Unit,
    private val state: State<Boolean>,
    private val strings: AppStrings,
    private val model: ContentDetailsViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val repository: CatalogRepository,
    private val state1: MutableState<QualityPickerState?>,
    private val state2: MutableState<Boolean>,
    private val state3: MutableState<String?>,
    private val flag: Boolean,
    private val onOpenDetails: (ContentCardDto) -> Unit,
    private val notifications: NotificationsRepository,
    private val state4: MutableState<SeriesNotificationUiState>,
    private val selectedSeasonId: MutableIntState,
) : (LazyListScope) -> Unit {

    /**
     * p1 is the receiving LazyListScope. Arguments are passed by name, so reordering the
     * constructor cannot shift which value lands in which parameter.
     */
    override fun invoke(p1: LazyListScope) {
        buildDetailsList(
            p1 = p1,
            content = content,
            target = target,
            store = store,
            target1 = target1,
            list = list,
            seasonDto = seasonDto,
            onRefresh = onRefresh,
            state = state,
            strings = strings,
            model = model,
            scope = scope,
            context = context,
            repository = repository,
            state1 = state1,
            state2 = state2,
            state3 = state3,
            flag = flag,
            onOpenDetails = onOpenDetails,
            notifications = notifications,
            state4 = state4,
            selectedSeasonId = selectedSeasonId,
        )
    }
}
