/*
 * Turns the detail screen's list inputs into one object that can be passed wherever a
 * (LazyListScope) -> Unit block is expected. Each call to invoke forwards all 21 constructor
 * values, plus the scope it receives, to buildDetailsList. The object keeps no state of its own,
 * so repeated calls pass identical values. The caller's MutableState objects are shared rather
 * than copied, so list content and the caller see the same state.
 */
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
 * Lets buildDetailsList run as a (LazyListScope) -> Unit content block. Plain values such as
 * content, selectedSeason, recommendations and isLoadingRecommendations are fixed at construction,
 * so changing them needs a new instance. The MutableState and MutableIntState fields are read
 * through their references.
 */
internal class DetailsListBuilder(
    private val content: ContentDetailDto,
    private val target: WatchTarget?,
    private val favoritesStore: FavoritesStore,
    private val seriesTarget: SeriesNotificationTarget?,
    private val recommendations: List<ContentCardDto>,
    private val selectedSeason: SeasonDetailDto?,
    private val onRefresh: () -> Unit,
    private val isFavorite: State<Boolean>,
    private val strings: AppStrings,
    private val model: ContentDetailsViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val repository: CatalogRepository,
    private val qualityPicker: MutableState<QualityPickerState?>,
    private val sheetVisible: MutableState<Boolean>,
    private val selectedQuality: MutableState<String?>,
    private val isLoadingRecommendations: Boolean,
    private val onOpenDetails: (ContentCardDto) -> Unit,
    private val notifications: NotificationsRepository,
    private val seriesNotification: MutableState<SeriesNotificationUiState>,
    private val selectedSeasonId: MutableIntState,
) : (LazyListScope) -> Unit {

    /**
     * listScope is the receiving LazyListScope.
     */
    override fun invoke(listScope: LazyListScope) {
        // Arguments are passed by name, so each constructor value reaches the parameter of the
        // same name whatever order buildDetailsList declares them in. Nullable values such as
        // target, seriesTarget and selectedSeason are passed on unchanged, and buildDetailsList
        // handles their null cases. The state holders are the same objects the caller created, so
        // values written through them inside the list are seen outside it.
        buildDetailsList(
            listScope = listScope,
            content = content,
            target = target,
            favoritesStore = favoritesStore,
            seriesTarget = seriesTarget,
            recommendations = recommendations,
            selectedSeason = selectedSeason,
            onRefresh = onRefresh,
            isFavorite = isFavorite,
            strings = strings,
            model = model,
            scope = scope,
            context = context,
            repository = repository,
            qualityPicker = qualityPicker,
            sheetVisible = sheetVisible,
            selectedQuality = selectedQuality,
            isLoadingRecommendations = isLoadingRecommendations,
            onOpenDetails = onOpenDetails,
            notifications = notifications,
            seriesNotification = seriesNotification,
            selectedSeasonId = selectedSeasonId,
        )
    }
}
