/*
 * Shows one title's details page and starts playback from it. ContentDetailsScreen collects the
 * view model's state, the watch dialog and the favorites, and keeps the page's UI state in holders
 * remembered per slug. buildDetailsList lays out the header, rails, seasons, episodes,
 * notification panel and suggestions from that state. Pressing watch goes through onPlayClick,
 * which either opens the quality sheet or runs startWatch directly; startWatch checks direct
 * sources with the server, requests a hand-off and launches the external player. Each step reports
 * progress or failure by writing model.watchDialog, which WatchDialog renders and clears on
 * dismiss.
 */
package com.solvidor.tv.feature.details

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.ContentDetailDto
import com.solvidor.tv.core.model.SeasonDetailDto
import com.solvidor.tv.core.model.WatchQualityOptionDto
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.player.ExternalPlayerLaunchResult
import com.solvidor.tv.core.player.ExternalPlayerLauncher
import com.solvidor.tv.core.player.ExternalPlayerRequirement
import com.solvidor.tv.core.preferences.FavoritesStore
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.rememberReadOnResume
import com.solvidor.tv.core.ui.toUserFacingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry point for one title's page. It picks loading placeholders, an error card or the full list
 * from the view model's state. It then draws the quality sheet and the watch dialog on top
 * whenever their state asks for them.
 */
@Composable
fun ContentDetailsScreen(
    slug: String,
    repository: CatalogRepository,
    favoritesStore: FavoritesStore,
    notificationsRepository: NotificationsRepository,
    onOpenDetails: (String) -> Unit,
    onBack: () -> Unit,
) {
    val strings = rememberAppStrings()
    // Keyed by slug, so opening another title from this page gets its own ViewModel.
    val viewModel: ContentDetailsViewModel = viewModel(
        key = "details::$slug",
        factory = SimpleViewModelFactory { ContentDetailsViewModel(slug, repository) },
    )
    // Collected with lifecycle awareness, so the flows are only observed while the screen is at
    // least started. Each new value recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // watchDialog is both read here and written by the watch helpers below. Setting its value
    // therefore shows, swaps or clears the dialog drawn at the end of this function.
    val watchDialog by viewModel.watchDialog.collectAsStateWithLifecycle()
    // Read inside the derivedStateOf below, so changes to the favorites store update the favorite
    // button without other work.
    val favorites by favoritesStore.favorites.collectAsStateWithLifecycle()
    // Launches from this scope are tied to the screen's composition; watch starts, quality picks
    // and notification saves all run in it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null while the detail is loading or after it failed to load. The when below relies on this
    // to choose what to show.
    val content = uiState.detail?.content

    // -1 stands for "no season picked yet", which the season lookup below treats as a fall back to
    // the first season. All the holders here are keyed by slug, so opening another title starts
    // with fresh state.
    val selectedSeasonId = remember(slug) { mutableIntStateOf(-1) }
    // Holds the watch target for the quality sheet. It stays set after the sheet hides, so only
    // sheetVisible controls whether the sheet shows.
    val qualityPicker = remember(slug) { mutableStateOf<QualityPickerState?>(null) }
    val sheetVisible = remember(slug) { mutableStateOf(false) }
    // Id of the last quality the user started. The header label and the sheet's selected pill look
    // it up among the target's qualities.
    val selectedQuality = remember(slug) { mutableStateOf<String?>(null) }
    // Set while a quality picked in the sheet is being started, and cleared when that attempt
    // ends. The sheet shows a progress bar while it is non-null.
    val pendingQuality = remember(slug) { mutableStateOf<String?>(null) }
    // Replaced by the LaunchedEffect below once the series preference has loaded or failed.
    val seriesNotification = remember(slug) { mutableStateOf(SeriesNotificationUiState()) }
    // Keyed by the content id, so a new title gets a new derivation. While content is null the
    // check compares against a null id.
    val isFavorite = remember(content?.id) { derivedStateOf { favorites.any { it.id == content?.id } } }

    // Null when there is no content, no watch action or no hand-off. A null target makes the watch
    // button show the coming-soon message instead of starting playback.
    val watchTarget = content?.watchAction?.handoff?.let { handoff ->
        WatchTarget(handoff, content.watchAction.availableQualities)
    }
    // Until a season is picked, the first one is shown.
    val selectedSeason = content?.seasons?.let { seasons ->
        seasons.firstOrNull { it.id == selectedSeasonId.intValue } ?: seasons.firstOrNull()
    }
    // Only series get a target; movies and episodes leave it null. That skips both the preference
    // load and the notification panel for them.
    val seriesTarget = content?.takeIf { it.type == "series" }?.let { SeriesNotificationTarget(it.id, it.title) }
    // Rows may repeat a title; the rail keys items by id, so each title appears once.
    val recommendations = uiState.recommendations?.rows.orEmpty().flatMap { it.items }.distinctBy { it.id }

    // Reruns whenever seriesTarget changes, cancelling the previous load. For non-series content
    // it does nothing, so seriesNotification keeps its initial value.
    LaunchedEffect(seriesTarget) {
        if (seriesTarget != null) {
            // Both outcomes clear the loading flag. A failure stores a readable error and no mode,
            // so no pill shows as selected.
            seriesNotification.value = runCatching {
                notificationsRepository.getSeriesNotificationPreference(seriesTarget.seriesId)
            }.fold(
                onSuccess = { mode -> SeriesNotificationUiState(mode = mode, loading = false) },
                onFailure = { error -> SeriesNotificationUiState(loading = false, error = error.toUserFacingMessage()) },
            )
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The top bar is drawn in every state, so back works even while loading or after an
            // error.
            IconButton(onClick = onBack, content = ContentDetailsScreenComposables.backIcon)
            // The type subtitle appears only once content exists, because it depends on
            // content.type.
            content?.let {
                Text(
                    text = typeSubtitle(it.type, strings),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        when {
            // Checked before content, so a reload that still has earlier content shows the
            // placeholders rather than the stale list.
            uiState.isLoading -> {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    item(content = ContentDetailsScreenComposables.heroPlaceholder)
                    item(content = ContentDetailsScreenComposables.posterPlaceholderRow)
                }
            }

            // Reached only when loading has finished without a detail. isNotFound picks the title,
            // and a missing error message becomes empty text.
            content == null -> {
                Box(modifier = Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) {
                    ScreenStateCard(
                        if (uiState.isNotFound) strings.contentNotAvailable else strings.loadDataError,
                        uiState.errorMessage.orEmpty(),
                        actionLabel = strings.retry,
                        onAction = RefreshRetryAction(viewModel),
                    )
                }
            }

            else -> {
                // Copied to a local so the null check below smart-casts it for the click lambda.
                val series = content.series
                // Shown above the LazyColumn, so the notice stays put while the list scrolls. Its
                // click opens the parent series by slug.
                if (content.type == "episode" && series != null) {
                    ParentSeriesNotice(strings = strings, onOpenSeries = { onOpenDetails(series.slug) })
                }
                // The list content is rebuilt from the state read above on each recomposition of
                // this branch.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    content = DetailsListBuilder(
                        content = content,
                        target = watchTarget,
                        favoritesStore = favoritesStore,
                        seriesTarget = seriesTarget,
                        recommendations = recommendations,
                        selectedSeason = selectedSeason,
                        onRefresh = RefreshAction(viewModel),
                        isFavorite = isFavorite,
                        strings = strings,
                        model = viewModel,
                        scope = scope,
                        context = context,
                        repository = repository,
                        qualityPicker = qualityPicker,
                        sheetVisible = sheetVisible,
                        selectedQuality = selectedQuality,
                        isLoadingRecommendations = uiState.isLoadingRecommendations,
                        onOpenDetails = { card -> onOpenDetails(card.slug) },
                        notifications = notificationsRepository,
                        seriesNotification = seriesNotification,
                        selectedSeasonId = selectedSeasonId,
                    ),
                )
            }
        }
    }

    // Read once so the null check below smart-casts it for the call.
    val picker = qualityPicker.value
    // All three conditions are needed: the sheet needs a target to list and content for
    // startWatch. Hiding the sheet only flips sheetVisible, so picker may still be set here.
    if (sheetVisible.value && picker != null && content != null) {
        QualityPickerSheet(
            pickerState = picker,
            sheetVisible = sheetVisible,
            scope = scope,
            context = context,
            strings = strings,
            content = content,
            selectedQuality = selectedQuality,
            pendingQuality = pendingQuality,
            repository = repository,
            model = viewModel,
        )
    }

    // Drawn last, so the dialog lies over both the list and the sheet.
    watchDialog?.let { dialog ->
        WatchDialog(dialog = dialog, strings = strings, context = context, model = viewModel)
    }
}

/**
 * The details list: header with the watch button, favorite and refresh, genre and tag rails,
 * seasons with the selected season's episodes, the series notification mode and the suggestions
 * (recommendations, still loading while isLoadingRecommendations is true).
 */
internal fun buildDetailsList(
    listScope: LazyListScope,
    content: ContentDetailDto,
    target: WatchTarget?,
    favoritesStore: FavoritesStore,
    seriesTarget: SeriesNotificationTarget?,
    recommendations: List<ContentCardDto>,
    selectedSeason: SeasonDetailDto?,
    onRefresh: () -> Unit,
    isFavorite: State<Boolean>,
    strings: AppStrings,
    model: ContentDetailsViewModel,
    scope: CoroutineScope,
    context: Context,
    repository: CatalogRepository,
    qualityPicker: MutableState<QualityPickerState?>,
    sheetVisible: MutableState<Boolean>,
    selectedQuality: MutableState<String?>,
    isLoadingRecommendations: Boolean,
    onOpenDetails: (ContentCardDto) -> Unit,
    notifications: NotificationsRepository,
    seriesNotification: MutableState<SeriesNotificationUiState>,
    selectedSeasonId: MutableIntState,
) = with(listScope) {
    // Every item has a stable key, so Compose keeps each item's state across recompositions when
    // other items come or go.
    item(key = "header") {
        DetailsHeaderItem(strings, content, target, scope, context, repository, model, qualityPicker, sheetVisible, selectedQuality)(this)
    }

    item(key = "actions") {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Toggling goes straight to the store. The icon and label follow through isFavorite
            // once the store's flow emits.
            OutlinedButton(onClick = { favoritesStore.toggle(content) }) {
                Icon(
                    imageVector = if (isFavorite.value) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 6.dp),
                )
                // This label is fixed text here; it does not come from AppStrings like the other
                // labels.
                Text(if (isFavorite.value) "في المفضلة" else "أضف إلى المفضلة")
            }
            // onRefresh comes from the screen; the icon's description reuses the retry string.
            IconButton(onClick = onRefresh) {
                Icon(imageVector = Icons.Outlined.Refresh, contentDescription = strings.retry)
            }
        }
    }

    // The genre item is left out entirely when there are no genres, so no empty title is drawn.
    if (content.genres.isNotEmpty()) {
        item(key = "genres") {
            RailTitle(strings.genres)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The key and content type wrappers turn each row index into the genre at that
                // index. Keys come from genre ids, so a repeated id in the list would clash.
                items(
                    count = content.genres.size,
                    key = GenreRailItemKey({ it.id }, content.genres),
                    contentType = GenreRailItemContentType(GenreRailNullContentType, content.genres),
                ) { index -> GenreRailPill(content.genres)(this, index) }
            }
        }
    }

    if (content.tags.isNotEmpty()) {
        item(key = "tags") {
            RailTitle(strings.tags)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = content.tags.size,
                    key = TagRailItemKey({ it.id }, content.tags),
                    contentType = TagRailItemContentType(TagRailNullContentType, content.tags),
                ) { index -> TagRailPill(content.tags)(this, index) }
            }
        }
    }

    // Only series get the seasons block, the episodes and the empty-episode card.
    if (content.type == "series") {
        item(key = "seasons") {
            RailTitle(strings.seasons)
            // An empty season list shows a card instead of the row. selectedSeason is then null,
            // so no episodes and no no-episodes card follow.
            if (content.seasons.isEmpty()) {
                ScreenStateCard(strings.noSeasonsTitle, strings.noSeasonsBody)
            } else {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pill gets selectedSeasonId, so picking a season writes the id that the
                    // screen uses to choose selectedSeason.
                    items(
                        count = content.seasons.size,
                        key = SeasonItemKey({ it.id }, content.seasons),
                        contentType = SeasonItemContentType(SeasonNullContentType, content.seasons),
                    ) { index -> SeasonPill(content.seasons, selectedSeason, strings, selectedSeasonId)(this, index) }
                }
            }
        }
        // Episodes of the shown season; empty when no season exists.
        val episodes = selectedSeason?.episodes.orEmpty()
        // Shown only for a real season with no episodes, not when there are no seasons at all.
        if (selectedSeason != null && episodes.isEmpty()) {
            item(key = "no-episodes") { ScreenStateCard(strings.noEpisodesTitle, strings.noEpisodesBody) }
        }
        // Episodes are top-level items of the outer list rather than a nested row, so they scroll
        // with the page. Their keys come from the episode ids.
        items(
            count = episodes.size,
            key = EpisodeItemKey({ it.id }, episodes),
            contentType = EpisodeItemContentType(EpisodeNullContentType, episodes),
        ) { index -> EpisodeItemContent(episodes, strings, onOpenDetails)(this, index) }
    }

    // Non-null only for series, matching the preference load done by the screen.
    if (seriesTarget != null) {
        item(key = "series-notifications") {
            SeriesNotificationPanel(seriesTarget, seriesNotification, notifications, scope, strings)
        }
    }

    // The suggestions title is always present; the when below fills in loading, empty or the row.
    item(key = "suggestions-title") { RailTitle("اقتراحات مشابهة") }
    when {
        // Loading is checked first, so an empty list while loading still shows placeholders
        // instead of the empty card.
        isLoadingRecommendations -> item(key = "suggestions-loading", content = ContentDetailsScreenComposables.posterPlaceholderRow)
        recommendations.isEmpty() -> item(key = "suggestions-empty", content = ContentDetailsScreenComposables.emptySuggestionsCard)
        else -> item(key = "suggestions") {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                items(
                    count = recommendations.size,
                    key = RecommendationRowKey({ it.id }, recommendations),
                    contentType = RecommendationRowContentType(RecommendationRowNullContentType, recommendations),
                ) { index -> RecommendationRowItem(recommendations, strings, onOpenDetails)(this, index) }
            }
        }
    }
}

/**
 * The header: banner, poster, type and meta pills, description and the watch button.
 */
@Composable
internal fun LazyItemScope.DetailsHeader(
    strings: AppStrings,
    content: ContentDetailDto,
    target: WatchTarget?,
    scope: CoroutineScope,
    context: Context,
    repository: CatalogRepository,
    model: ContentDetailsViewModel,
    qualityPicker: MutableState<QualityPickerState?>,
    sheetVisible: MutableState<Boolean>,
    selectedQuality: MutableState<String?>,
) {
    // The banner falls back to the poster; with neither URL no wide image is drawn.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        (content.bannerUrl ?: content.posterUrl)?.let { imageUrl ->
            AsyncImage(
                model = imageUrl,
                contentDescription = content.title,
                modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(24.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The poster beside the title is skipped when it has no URL, and the text column then
            // starts at the row's edge.
            content.posterUrl?.let { posterUrl ->
                AsyncImage(
                    model = posterUrl,
                    contentDescription = null,
                    modifier = Modifier.width(110.dp).height(160.dp).clip(RoundedCornerShape(18.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill(text = typeBadge(content.type, strings), selected = true)
                Text(text = content.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                // A blank subtitle is treated like a missing one.
                content.subtitle?.takeIf { it.isNotBlank() }?.let { subtitle ->
                    Text(text = subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
                }
                // The meta row scrolls sideways, so many pills do not wrap or squeeze. Each pill
                // appears only when its value is non-null.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    content.season?.let { season -> Pill(text = "${strings.seasonSubtitle} ${season.number}") }
                    content.episodeNumber?.let { number -> Pill(text = "${strings.episodeBadge} $number") }
                    content.productionYear?.let { year -> Pill(text = year.toString()) }
                    content.contentRating?.let { rating -> Pill(text = rating) }
                    content.language?.let { language -> Pill(text = language) }
                    content.section?.let { section -> Pill(text = section.name) }
                }
            }
        }
        // A blank or missing description falls back to the shared placeholder text.
        Text(
            text = content.description?.takeIf { it.isNotBlank() } ?: strings.noDescription,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The whole card is the watch button; its click goes through PlayClickHandler, which
            // receives the same values onPlayClick takes.
            Card(
                onClick = PlayClickHandler(target, qualityPicker, scope, context, strings, content, sheetVisible, selectedQuality, repository, model),
                shape = RoundedCornerShape(22.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(content = ContentDetailsScreenComposables.playIcon)
                    Text(
                        text = strings.watchNow,
                        modifier = Modifier.padding(end = 18.dp),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Shows the started quality's label when the target lists it. Otherwise it shows
            // ready-to-watch when a target exists and coming-soon when not. For example, with
            // selectedQuality "hd" and an option of that id labelled "1080p", "1080p" is shown.
            Text(
                text = target?.availableQualities?.firstOrNull { it.id == selectedQuality.value }?.label
                    ?: if (target != null) strings.readyToWatch else strings.comingSoon,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
            )
        }
    }
}

/**
 * Watch: nothing to hand off shows the coming-soon message; several qualities open the picker;
 * otherwise the single quality (or the hand-off alone) starts at once.
 */
internal fun onPlayClick(
    target: WatchTarget?,
    qualityPicker: MutableState<QualityPickerState?>,
    scope: CoroutineScope,
    context: Context,
    strings: AppStrings,
    content: ContentDetailDto,
    sheetVisible: MutableState<Boolean>,
    selectedQuality: MutableState<String?>,
    repository: CatalogRepository,
    model: ContentDetailsViewModel,
) {
    // A null target means nothing can be handed to the player, so only the coming-soon message
    // dialog opens.
    if (target == null) {
        model.watchDialog.value = WatchDialogState.Message(strings.comingSoon, strings.comingSoonMessage)
        return
    }
    // With two or more qualities the user must choose. The sheet is opened and the choice
    // continues in onQualityOptionSelected.
    if (target.availableQualities.size > 1) {
        qualityPicker.value = QualityPickerState(target)
        sheetVisible.value = true
        return
    }
    // One quality, or none at all. With none, selectedQuality becomes null and startWatch runs
    // with the hand-off alone.
    val quality = target.availableQualities.firstOrNull()
    selectedQuality.value = quality?.id
    scope.launch { startWatch(target, quality, context, strings, content, repository, model) }
}

/**
 * A picked quality: the sheet stays open with progress until the player starts or a dialog
 * explains why it did not.
 */
internal fun onQualityOptionSelected(
    pickerState: QualityPickerState,
    sheetVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    context: Context,
    strings: AppStrings,
    content: ContentDetailDto,
    selectedQuality: MutableState<String?>,
    pendingQuality: MutableState<String?>,
    repository: CatalogRepository,
    model: ContentDetailsViewModel,
    option: WatchQualityOptionDto,
) {
    // Recorded before the attempt, so the sheet's selected pill and the header label update at
    // once.
    selectedQuality.value = option.id
    // Drives the sheet's progress bar until the launched coroutine clears it.
    pendingQuality.value = option.id
    scope.launch {
        startWatch(pickerState.target, option, context, strings, content, repository, model)
        // Runs after startWatch returns whatever the outcome, launched or reported in a dialog.
        // The sheet closes only once the attempt has ended.
        pendingQuality.value = null
        sheetVisible.value = false
    }
}

/**
 * Direct sources are checked first: the quality, then its child qualities, until one is healthy.
 * Then the hand-off for the chosen video goes to the external player, and a started player records
 * the watch start.
 */
private suspend fun startWatch(
    target: WatchTarget,
    quality: WatchQualityOptionDto?,
    context: Context,
    strings: AppStrings,
    content: ContentDetailDto,
    repository: CatalogRepository,
    model: ContentDetailsViewModel,
) {
    // Stays as given when there is nothing to verify, so non-direct qualities go straight to the
    // hand-off.
    var chosen = quality
    // The quality comes first, then its child qualities, and only direct ones are kept. For
    // example, a non-direct quality with two direct children gives the two children, checked in
    // that order.
    val sources = quality?.let { listOf(it) + it.childQualities }.orEmpty().filter { it.kind == "direct" }
    if (sources.isNotEmpty()) {
        // Kept outside the loop so that, if every source fails, the last failure's reason can be
        // shown.
        var outcome: VerifyOutcome? = null
        // Reset so that only a healthy source can set it; a loop with no healthy source leaves it
        // null.
        chosen = null
        for ((index, source) in sources.withIndex()) {
            // The dialog counts from 1: the second of three sources shows "2 / 3".
            model.watchDialog.value = WatchDialogState.VerifyingSource(index + 1, sources.size)
            outcome = verifyQualitySource(repository, source)
            if (outcome.healthy) {
                chosen = source
                break
            }
        }
        // Every direct source failed. The last reason is shown, or the not-available text when the
        // check gave none, and no hand-off is requested.
        if (chosen == null) {
            model.watchDialog.value = WatchDialogState.Message(
                strings.playerUnavailableTitle,
                outcome?.reason ?: strings.contentNotAvailable,
            )
            return
        }
    }

    // The chosen source's videoId replaces the hand-off's, so the player gets the verified video.
    // With no chosen quality the target's hand-off is sent unchanged.
    val handoff = runCatching {
        model.createWatchHandoffWithRetry(chosen?.let { target.handoff.copy(videoId = it.videoId) } ?: target.handoff)
    }.getOrElse { error ->
        model.watchDialog.value = WatchDialogState.Message(strings.externalPlayerLaunchError, error.toUserFacingMessage())
        // A failed hand-off request ends the attempt with an error dialog; the player is not
        // launched.
        return
    }
    // Cleared before launching, so the verifying dialog does not stay up behind the player.
    model.watchDialog.value = null
    when (val result = ExternalPlayerLauncher.launch(context, handoff)) {
        // The watch start is recorded only for a launched player, and a failure to record it is
        // swallowed so it cannot undo the launch.
        ExternalPlayerLaunchResult.Launched -> runCatching { model.recordWatchStart(content.id) }
        is ExternalPlayerLaunchResult.ActionRequired -> {
            // The player must be installed or updated first; the dialog offers the store listing.
            model.watchDialog.value = WatchDialogState.PlayerRequired(result.requirement)
        }
        ExternalPlayerLaunchResult.LaunchFailed -> {
            model.watchDialog.value = WatchDialogState.Message(
                strings.externalPlayerLaunchError,
                strings.externalPlayerLaunchErrorMessage,
            )
        }
    }
}

/**
 * A missing sourceId has nothing to check and passes; a failed request counts as unhealthy.
 */
internal suspend fun verifyDirectSourceWithServer(repository: CatalogRepository, sourceId: Int?): VerifyOutcome {
    // A null sourceId has nothing to check and counts as healthy, so the source is used as is.
    if (sourceId == null) return VerifyOutcome(healthy = true, reason = null)
    // Only the exact status "healthy" passes; any other status fails with the server's reason. An
    // exception from the request fails with a readable message.
    return runCatching { repository.verifyDirectSource(sourceId) }.fold(
        onSuccess = { verification -> VerifyOutcome(verification.status == "healthy", verification.reason) },
        onFailure = { error -> VerifyOutcome(false, error.toUserFacingMessage()) },
    )
}

/**
 * One row in the quality sheet: the label, a default marker and a small play icon. The whole card
 * is clickable.
 */
@Composable
internal fun QualityOptionCard(
    option: WatchQualityOptionDto,
    strings: AppStrings,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
        shape = RoundedCornerShape(20.dp),
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A blank label falls back to the default-quality text.
                Text(
                    text = option.label.ifBlank { strings.defaultStreamQualityFallback },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The default marker is extra text under the label, shown only for the option
                // flagged as default.
                if (option.isDefault) {
                    Text(
                        text = strings.defaultStreamQualityFallback,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            Column(content = ContentDetailsScreenComposables.compactPlayIcon)
        }
    }
}

/**
 * Uses seasonNumber and the same prefix string as the season pill in the header.
 */
internal fun buildSeasonLabel(season: SeasonDetailDto, strings: AppStrings): String =
    "${strings.seasonSubtitle} ${season.seasonNumber}"

/**
 * Types other than movie, series and episode all get the generic video badge.
 */
private fun typeBadge(type: String, strings: AppStrings): String = when (type) {
    "movie" -> strings.movieBadge
    "series" -> strings.seriesBadge
    "episode" -> strings.episodeBadge
    else -> strings.videoBadge
}

/**
 * Unknown types fall back to the plain details title in the top bar.
 */
private fun typeSubtitle(type: String, strings: AppStrings): String = when (type) {
    "movie" -> strings.movieSubtitle
    "series" -> strings.seriesSubtitle
    "episode" -> strings.episodeSubtitle
    else -> strings.details
}

@Composable
private fun RailTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(bottom = 8.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The whole card opens the parent series; the icon on the right is decoration only.
 */
@Composable
private fun ParentSeriesNotice(strings: AppStrings, onOpenSeries: () -> Unit) {
    Card(
        onClick = onOpenSeries,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(22.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f).padding(start = 16.dp, top = 12.dp, bottom = 12.dp)) {
                Text(text = strings.episodeParentNoticeTitle, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(text = strings.episodeParentNoticeMessage, style = MaterialTheme.typography.bodySmall)
                Text(text = strings.openSeries, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            }
            Column(content = ContentDetailsScreenComposables.openInNewIcon)
        }
    }
}

/**
 * The series' own notification mode: the general setting, follow or mute. A pick is saved at once.
 */
@Composable
private fun SeriesNotificationPanel(
    target: SeriesNotificationTarget,
    seriesNotification: MutableState<SeriesNotificationUiState>,
    notifications: NotificationsRepository,
    scope: CoroutineScope,
    strings: AppStrings,
) {
    // Read once per composition; the click handlers copy from this value when they set the saving
    // flag.
    val current = seriesNotification.value
    Card(shape = RoundedCornerShape(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(content = ContentDetailsScreenComposables.notificationsIcon)
            Column(modifier = Modifier.padding(end = 16.dp, top = 12.dp)) {
                Text(text = strings.seriesSubscriptionTitle, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(text = strings.seriesSubscriptionBody, style = MaterialTheme.typography.bodySmall)
            }
        }
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only when the check reports system notifications off do the hint and the settings
            // button appear. The per-series choice below is shown either way.
            if (!rememberReadOnResume { notifications.areSystemNotificationsEnabled() }) {
                Text(text = strings.notificationSystemDisabled, style = MaterialTheme.typography.bodySmall)
                OutlinedButton(onClick = OpenNotificationSettingsAction(notifications)) {
                    Text(strings.notificationOpenSystemSettings)
                }
            }
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first value of each pair is the mode stored for the series; a pill shows as
                // selected when it equals current.mode.
                listOf(
                    "default" to strings.seriesSubscriptionInherit,
                    "enabled" to strings.seriesSubscriptionEnabled,
                    "disabled" to strings.seriesSubscriptionDisabled,
                ).forEach { (mode, label) ->
                    Pill(
                        text = label,
                        modifier = Modifier.clickable(enabled = !current.loading && !current.saving) {
                            // Setting saving before the launch disables every pill at once, since
                            // clicks are enabled only while neither loading nor saving. A second
                            // save cannot start while one is in flight, and the previous error is
                            // cleared.
                            seriesNotification.value = current.copy(saving = true, error = null)
                            scope.launch { saveSeriesNotificationMode(notifications, target, mode, seriesNotification, strings) }
                        },
                        selected = current.mode == mode,
                    )
                }
            }
            // Shown while a save is in flight; saveSeriesNotificationMode gets the holder and
            // strings, so it can store the result and any error.
            if (current.saving) {
                Text(text = strings.seriesSubscriptionSaving, style = MaterialTheme.typography.labelMedium)
            }
            current.error?.let { error ->
                Text(text = error, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun QualityPickerSheet(
    pickerState: QualityPickerState,
    sheetVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    context: Context,
    strings: AppStrings,
    content: ContentDetailDto,
    selectedQuality: MutableState<String?>,
    pendingQuality: MutableState<String?>,
    repository: CatalogRepository,
    model: ContentDetailsViewModel,
) {
    // The sheet lists every quality of the target, not the child qualities; those are tried by
    // startWatch once a quality is picked.
    val qualities = pickerState.target.availableQualities
    // Built from the same state as onQualityOptionSelected takes, so a picked option ends up there
    // with the option added.
    val onSelectQuality = QualityOptionSelected(
        pickerState, sheetVisible, scope, context, strings, content, selectedQuality, pendingQuality, repository, model,
    )
    // Null when nothing was started yet or the stored id is not among these qualities; the pill is
    // then omitted.
    val selectedLabel = qualities.firstOrNull { it.id == selectedQuality.value }?.label

    // Dismissing only hides the sheet. A start already in flight keeps running and may later show
    // its dialog.
    ModalBottomSheet(
        onDismissRequest = { sheetVisible.value = false },
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = strings.streamQualityTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(text = strings.streamQualityMessage, style = MaterialTheme.typography.bodyMedium)
            if (selectedLabel != null) {
                Pill(text = selectedLabel, selected = true)
            }
            // The bar shows while a picked quality is being verified and launched.
            if (pendingQuality.value != null) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The height cap keeps a long list scrolling inside the sheet instead of growing past
            // 420 dp.
            LazyColumn(
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
            ) {
                items(
                    count = qualities.size,
                    key = QualityPickerItemKey({ it.id }, qualities),
                    contentType = QualityPickerItemContentType(QualityPickerNullContentType, qualities),
                ) { index -> QualityPickerItem(qualities, strings, onSelectQuality)(this, index) }
            }
        }
    }
}

@Composable
private fun WatchDialog(
    dialog: WatchDialogState,
    strings: AppStrings,
    context: Context,
    model: ContentDetailsViewModel,
) {
    // Every dismiss path clears the shared state, which removes the dialog at the next
    // recomposition.
    val dismiss = { model.watchDialog.value = null }
    when (dialog) {
        is WatchDialogState.Message -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = dismiss) { Text(strings.close) } },
            title = { Text(dialog.title) },
            text = { Text(dialog.message) },
        )

        is WatchDialogState.VerifyingSource -> AlertDialog(
            onDismissRequest = {},
            confirmButton = ContentDetailsScreenComposables.emptyContent,
            title = ContentDetailsScreenComposables.checkingServerText,
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.width(22.dp).height(22.dp), strokeWidth = 2.dp)
                    // Shows the 1-based position and the total, for example "1 / 2" for the first
                    // of two sources.
                    Text("${dialog.currentIndex} / ${dialog.total}")
                }
            },
        )

        is WatchDialogState.PlayerRequired -> {
            // Any requirement other than Install is shown with the update wording.
            val install = dialog.requirement == ExternalPlayerRequirement.Install
            AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.watchDialog.value = if (ExternalPlayerLauncher.openStoreListing(context)) {
                                null
                            } else {
                                WatchDialogState.Message(strings.playerUnavailableTitle, strings.externalPlayerStoreUnavailable)
                            }
                        },
                    ) {
                        Text(if (install) strings.externalPlayerActionInstall else strings.externalPlayerActionUpdate)
                    }
                },
                dismissButton = { TextButton(onClick = dismiss) { Text(strings.close) } },
                title = {
                    Text(if (install) strings.externalPlayerInstallRequiredTitle else strings.externalPlayerUpdateTitle)
                },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(if (install) strings.externalPlayerInstallRequiredMessage else strings.externalPlayerUpdateMessage)
                        // Shown under the main message in both the install and the update case.
                        Text(text = strings.externalPlayerStoreOpened, style = MaterialTheme.typography.bodySmall)
                    }
                },
            )
        }
    }
}
