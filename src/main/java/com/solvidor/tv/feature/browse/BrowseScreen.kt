/*
 * Shows a searchable, filterable catalog grid backed by a BrowseViewModel that is created per
 * type-and-section key and fed by the given repository. BrowseScreen turns the view model's state,
 * a saved search query and the name of the open sheet into labels, option lists and flags. It
 * hands these to browseGridContent, which builds the header, search field, toolbar, hero, rail,
 * and then the cards or a state card. Typing (debounced 300 ms), a sheet choice, reset and retry
 * each end in viewModel.refresh with the full filter set, and scrolling near the grid end calls
 * loadMore. The toolbar writes the sheet name into a shared state, and BrowseScreen reads it to
 * open the matching BrowseFilterSheet.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.HeroBanner
import com.solvidor.tv.core.ui.LoadingCardPlaceholder
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.runComposable
import kotlinx.coroutines.delay

internal const val BROWSE_PAGE_SIZE = 40

@Composable
fun BrowseScreen(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    continueLabel: String? = null,
    defaultContentType: String = "all",
    lockContentType: Boolean = false,
    initialSectionSlug: String? = null,
    lockSectionSlug: Boolean = false,
    refreshKeys: Set<String> = emptySet(),
    onBack: (() -> Unit)? = null,
) {
    val strings = rememberAppStrings()
    // Keys both the view model and the saved UI state, e.g. "browse::movie::-" with no section or
    // "browse::series::drama" with one. Each type-and-section entry point therefore keeps its own
    // list, query and open sheet. The lock flags are not part of the key.
    val baseKey = "browse::$defaultContentType::${initialSectionSlug ?: "-"}"
    // A missing ViewModelStoreOwner is treated as a setup error and fails fast through error().
    // viewModel() only runs the factory when no instance exists yet for baseKey, so a later
    // composition reuses the existing view model with the repository it was built with.
    val viewModel: BrowseViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
        key = baseKey,
        factory = SimpleViewModelFactory { BrowseViewModel(repository) },
    )
    // The State object itself is kept so browseGridContent and browseToolbarItem can read its
    // value later. The delegated uiState below calls getValue on every access, so effects that run
    // after a delay see the state of that moment.
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    // Saved across recreation and reset to empty when baseKey changes. The search field writes
    // here, and the debounced effect below turns each change into a refresh.
    val searchQueryState = rememberSaveable(baseKey) { mutableStateOf("") }
    var searchQuery by searchQueryState
    // Holds which filter sheet is open: "CONTENT_TYPE", "SECTION", "GENRE" or null. The toolbar
    // writes these exact strings and the when at the end of BrowseScreen matches them, so both
    // must change together. Being saveable, an open sheet survives recreation.
    val activeSheetState = rememberSaveable(baseKey) { mutableStateOf<String?>(null) }
    var activeSheet by activeSheetState

    // Runs on first composition and whenever a lock argument changes. The view model can outlive
    // this composable under the same key, so its selection may contradict a locked value. For
    // example, with lockContentType, default "movie" and a selectedType of "all", it reloads with
    // "movie". Genre and tag are not passed on this path.
    LaunchedEffect(defaultContentType, lockContentType, initialSectionSlug, lockSectionSlug) {
        val lockedTypeChanged = lockContentType && uiState.selectedType != defaultContentType
        val lockedSectionChanged = lockSectionSlug && uiState.selectedSection != initialSectionSlug
        if (lockedTypeChanged || lockedSectionChanged) {
            viewModel.refresh(
                contentType = defaultContentType,
                sectionSlug = if (lockSectionSlug) initialSectionSlug else uiState.selectedSection,
                searchQuery = searchQuery,
            )
        }
    }

    // Both values are computed at composition and captured by the effects and the retry action. A
    // locked argument wins over whatever the view model reports.
    val effectiveContentType = if (lockContentType) defaultContentType else uiState.selectedType
    val effectiveSectionSlug = if (lockSectionSlug) initialSectionSlug else uiState.selectedSection

    // Each new query cancels the running coroutine and starts another, so refresh fires only after
    // 300 ms without typing. Typing "abc" quickly therefore refreshes once, for "abc". The effect
    // also fires once on first composition.
    LaunchedEffect(searchQuery) {
        delay(300)
        viewModel.refresh(
            contentType = effectiveContentType,
            sectionSlug = effectiveSectionSlug,
            genreSlug = uiState.selectedGenre,
            tagSlug = uiState.selectedTag,
            searchQuery = searchQuery,
        )
    }

    // Lets the caller force a reload by passing a set that is not equal to the previous one. The
    // effect also runs once on first composition.
    LaunchedEffect(refreshKeys) {
        viewModel.refresh(
            contentType = effectiveContentType,
            sectionSlug = effectiveSectionSlug,
            genreSlug = uiState.selectedGenre,
            tagSlug = uiState.selectedTag,
            searchQuery = searchQuery,
        )
    }

    val page = uiState.page
    val pageItems = uiState.items
    val effectiveTitle = title ?: strings.allLabel
    val effectiveContinueLabel = continueLabel ?: strings.keepExploring
    // Used as the hero's kicker. Any value other than "movie" or "episode", including "all", gets
    // the series label.
    val typeLabel = when (defaultContentType) {
        "movie" -> strings.movieFilterLabel
        "episode" -> strings.episodeFilterLabel
        else -> strings.seriesFilterLabel
    }
    // Heading for the rail, chosen with the same three-way split as typeLabel.
    val railTitle = when (defaultContentType) {
        "movie" -> "\u062c\u0627\u0647\u0632\u0629 \u0644\u0644\u0645\u0634\u0627\u0647\u062f\u0629 \u0627\u0644\u0622\u0646"
        "episode" -> "\u0623\u062d\u062f\u062b \u0627\u0644\u062d\u0644\u0642\u0627\u062a"
        else -> "\u0627\u0628\u062f\u0623 \u0628\u0647\u0630\u0647 \u0627\u0644\u0623\u0639\u0645\u0627\u0644"
    }
    // The hero and rail exist only with a locked type. With ten items, item 0 is the hero, the
    // rail shows items 1 to 6, and the grid below starts again at item 1, so the rail cards also
    // appear in the grid. With exactly one item, that item is the hero and also stays in the grid.
    val headlineFeatured = if (lockContentType) pageItems.firstOrNull() else null
    val railCards = if (lockContentType) pageItems.drop(1).take(6) else emptyList()
    // With a locked type the first item is shown as the hero banner, so it is left out of the grid.
    val items = if (lockContentType && pageItems.size > 1) pageItems.drop(1) else pageItems

    // Type and section only count when they can be changed. The tag is not counted, so a tag-only
    // selection shows no reset button.
    val hasActiveFilters = (!lockContentType && uiState.selectedType != "all") ||
        uiState.selectedGenre != null ||
        (!lockSectionSlug && uiState.selectedSection != null) ||
        searchQuery.isNotBlank()

    // Keys are the content-type strings sent to refresh; labels are what the sheet and the toolbar
    // show.
    val typeOptions = listOf(
        "all" to strings.allLabel,
        "movie" to strings.movieFilterLabel,
        "series" to strings.seriesFilterLabel,
        "episode" to strings.episodeFilterLabel,
    )
    // A null key means "no section" and always comes first, labelled allLabel. The rest come from
    // the loaded page, so while page is null the list holds only that entry.
    val sectionOptions = listOf<Pair<String?, String>>(null to strings.allLabel) +
        page?.sections.orEmpty().map { section -> section.slug to section.name }
    // Built like sectionOptions, with null meaning no genre.
    val genreOptions = listOf<Pair<String?, String>>(null to strings.allLabel) +
        page?.genres.orEmpty().map { genre -> genre.slug to genre.name }

    // Each toolbar label is the option whose key equals the current selection. It falls back to
    // allLabel when nothing matches, e.g. a section slug absent from the newly loaded page's
    // sections.
    val activeSelectionLabel = typeOptions.firstOrNull { it.first == uiState.selectedType }?.second
        ?: strings.allLabel
    val activeSectionLabel = sectionOptions.firstOrNull { it.first == uiState.selectedSection }?.second
        ?: strings.allLabel
    val activeGenreLabel = genreOptions.firstOrNull { it.first == uiState.selectedGenre }?.second
        ?: strings.allLabel

    val gridState = rememberLazyGridState()
    // True once the last visible item is within the final 8 items of the grid.
    val shouldLoadMore by remember {
        // derivedStateOf re-evaluates on every scroll but only notifies readers when the Boolean
        // flips. The count includes the header, search, toolbar and title rows. For example, with
        // 50 grid items in all, a last visible index of 42 gives 42 >= 42 (true), while 41 gives
        // false. With nothing laid out the total is 0 and nothing loads.
        derivedStateOf {
            val totalItems = gridState.layoutInfo.totalItemsCount
            if (totalItems == 0) {
                false
            } else {
                val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                lastVisibleItem >= totalItems - 8
            }
        }
    }

    // Relaunching on each loading flag matters: snapshotFlow emits its current value whenever
    // collection starts. So when loadingMore turns false while the user is still near the end, the
    // next page is requested at once, without waiting for another scroll. The guard blocks calls
    // while any load runs or when hasMore is false.
    LaunchedEffect(gridState, uiState.hasMore, uiState.loading, uiState.loadingMore) {
        snapshotFlow { shouldLoadMore }
            .collect { nearEnd ->
                if (nearEnd && uiState.hasMore && !uiState.loading && !uiState.loadingMore) {
                    viewModel.loadMore()
                }
            }
    }

    val showTypeFilter = !lockContentType
    // Sections are offered only when neither type nor section is locked and the loaded page lists
    // at least one section.
    val showSectionFilter = !lockContentType && !lockSectionSlug && !page?.sections.isNullOrEmpty()

    // Each apply function changes one filter and passes through the other current selections and
    // the query, so a sheet choice keeps the other filters. applyType passes the view model's raw
    // selectedSection, while applySection and applyGenre pass the effective type.
    fun applyType(value: String) {
        viewModel.refresh(
            contentType = value,
            sectionSlug = uiState.selectedSection,
            genreSlug = uiState.selectedGenre,
            tagSlug = uiState.selectedTag,
            searchQuery = searchQuery,
        )
    }

    fun applySection(value: String?) {
        viewModel.refresh(
            contentType = effectiveContentType,
            sectionSlug = value,
            genreSlug = uiState.selectedGenre,
            tagSlug = uiState.selectedTag,
            searchQuery = searchQuery,
        )
    }

    fun applyGenre(value: String?) {
        viewModel.refresh(
            contentType = effectiveContentType,
            sectionSlug = uiState.selectedSection,
            genreSlug = value,
            tagSlug = uiState.selectedTag,
            searchQuery = searchQuery,
        )
    }

    // Reset keeps the locked type and section values.
    val resetType = if (lockContentType) defaultContentType else "all"
    val resetSection = if (lockSectionSlug) initialSectionSlug else null

    // Adaptive columns fit as many cells of at least 148 dp as the width allows. With 920 dp left
    // after padding, 5 columns need 5×148 + 4×14 = 796 dp, while 6 would need 958 dp, so 5 are
    // used.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(148.dp),
        modifier = modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Arguments are positional and must follow browseGridContent's order. Several of its
        // parameters are star-typed and cast back inside, so the compiler cannot catch two swapped
        // arguments.
        BrowseGridContent(
            headlineFeatured, railCards, page, items, effectiveTitle, effectiveContinueLabel, strings, onBack,
            searchQueryState, showTypeFilter, showSectionFilter, activeSelectionLabel, activeSectionLabel,
            activeGenreLabel, hasActiveFilters, activeSheetState, viewModel, resetType, resetSection, uiStateHolder,
            onOpenDetails, typeLabel, railTitle, effectiveContentType, effectiveSectionSlug,
        )(this)
    }

    // Only one sheet shows at a time because activeSheet holds a single name. Each selection
    // closes the sheet before refreshing. For the type sheet a null key falls back to "all",
    // because the shared callback takes String?.
    when (activeSheet) {
        "CONTENT_TYPE" -> BrowseFilterSheet(
            title = strings.type,
            selectedKey = uiState.selectedType,
            options = typeOptions,
            onDismiss = { activeSheet = null },
            onSelect = { selected ->
                activeSheet = null
                applyType(selected ?: "all")
            },
        )

        "SECTION" -> BrowseFilterSheet(
            title = strings.sectionsTitle,
            selectedKey = uiState.selectedSection,
            options = sectionOptions,
            onDismiss = { activeSheet = null },
            onSelect = { selected ->
                activeSheet = null
                applySection(selected)
            },
        )

        "GENRE" -> BrowseFilterSheet(
            title = strings.genresTitle,
            selectedKey = uiState.selectedGenre,
            options = genreOptions,
            onDismiss = { activeSheet = null },
            onSelect = { selected ->
                activeSheet = null
                applyGenre(selected)
            },
        )
    }
}

// The grid's content (BrowseGridContent): the header, the search field, the toolbar, the hero and
// rail of a locked type, then the cards or the loading, error or empty state.
@Suppress("UNCHECKED_CAST")
internal fun browseGridContent(
    headlineFeatured: ContentCardDto?,
    railCardList: List<*>,
    page: CatalogPageResponse?,
    itemList: List<*>,
    effectiveTitle: String,
    effectiveContinueLabel: String,
    strings: AppStrings,
    onBack: Function0<*>?,
    searchQueryState: MutableState<*>,
    showTypeFilter: Boolean,
    showSectionFilter: Boolean,
    activeSelectionLabel: String,
    activeSectionLabel: String,
    activeGenreLabel: String,
    hasActiveFilters: Boolean,
    activeSheetState: MutableState<*>,
    viewModel: BrowseViewModel,
    resetType: String,
    resetSection: String?,
    uiStateHolder: State<*>,
    openDetails: Function1<*, *>,
    typeLabel: String,
    railTitle: String,
    effectiveContentType: String,
    effectiveSectionSlug: String?,
    scope: LazyGridScope,
) = with(scope) {
    // The star-typed parameters are cast back to the types BrowseScreen passes. The List casts are
    // unchecked, so a wrong element type would only surface when a card is read.
    val railCards = railCardList as List<ContentCardDto>
    val items = itemList as List<ContentCardDto>
    val query = searchQueryState as MutableState<String>
    var searchQuery by query
    // Read once while the grid content is built; every branch below follows this one snapshot.
    val uiState = uiStateHolder.value as BrowseUiState
    val onOpenDetails = openDetails as (String) -> Unit
    // An item spanning maxLineSpan fills a whole row, however many adaptive columns there are.
    item(span = { GridItemSpan(maxLineSpan) }) {
        AppScreenHeader(
            title = effectiveTitle,
            subtitle = effectiveContinueLabel,
            badge = strings.browse,
            onBack = onBack as (() -> Unit)?,
        )
    }

    // Writes straight into the shared query state, which drives BrowseScreen's debounced refresh.
    item(span = { GridItemSpan(maxLineSpan) }) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.searchPlaceholder) },
            singleLine = true,
            shape = RoundedCornerShape(22.dp),
        )
    }

    // The State holders are passed instead of plain values so the toolbar and its reset read the
    // current query and selections.
    item(span = { GridItemSpan(maxLineSpan) }) {
        BrowseToolbarItem(
            showTypeFilter, showSectionFilter, page, activeSelectionLabel, activeSectionLabel, activeGenreLabel,
            hasActiveFilters, searchQueryState, activeSheetState, viewModel, resetType, resetSection, strings,
            uiStateHolder,
        )(this, currentComposer, 0)
    }

    // The hero and rail are left out while loading, so only the placeholders show during a load.
    if (headlineFeatured != null && !uiState.loading) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            HeroBanner(
                item = headlineFeatured,
                strings = strings,
                onOpenDetails = onOpenDetails,
                kicker = typeLabel,
            )
        }
    }

    if (railCards.isNotEmpty() && !uiState.loading) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            SectionTitle(
                title = railTitle,
                subtitle = "\u0635\u0641 \u0633\u0631\u064a\u0639 \u0644\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0628\u0637\u0627\u0642\u0627\u062a \u0627\u0644\u0645\u062d\u062a\u0648\u0649 \u0645\u0628\u0627\u0634\u0631\u0629.",
            )
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            // A horizontal row nested in one full-width grid item. Each poster opens details by
            // the card's slug, while the key lambda reads the card's id.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                items(
                    count = railCards.size,
                    key = BrowseListItemKey({ item -> (item as ContentCardDto).id }, railCards),
                    contentType = BrowseListItemContentType(BrowseNullItemContentType, railCards),
                ) { index ->
                    BrowsePosterItem(railCards, strings) { card -> onOpenDetails(card.slug) }.invoke(this, index)
                }
            }
        }
    }

    // The results heading appears only once a page has loaded. With the type filter hidden (a
    // locked type) it uses a fixed string; otherwise it uses allLabel.
    if (!uiState.loading && page != null) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            SectionTitle(
                title = if (!showTypeFilter) "\u0643\u0644 \u0627\u0644\u0646\u062a\u0627\u0626\u062c" else strings.allLabel,
            )
        }
    }

    when {
        // The branch order sets priority: loading hides both errors and results, and an error
        // hides any results. The six single-cell placeholders are keyed 0 to 5.
        uiState.loading -> {
            val placeholders = List(6) { it }
            items(
                count = placeholders.size,
                key = BrowseLoadingPlaceholderKey({ it!! }, placeholders),
                span = BrowseLoadingPlaceholderSpan({ _, _ -> GridItemSpan(1) }, placeholders),
                contentType = BrowseLoadingPlaceholderContentType(BrowseLoadingNullContentType, placeholders),
            ) { index -> BrowseLoadingPlaceholderItem(placeholders)(this, index) }
        }

        // Retry repeats the current filters, with locked type and section taking precedence over
        // the view model's values.
        uiState.error != null -> {
            item(span = { GridItemSpan(maxLineSpan) }) {
                ScreenStateCard(
                    title = strings.catalogEmptyTitle,
                    body = uiState.error ?: strings.loadDataError,
                    actionLabel = strings.retry,
                    onAction = {
                        viewModel.refresh(
                            contentType = effectiveContentType,
                            sectionSlug = effectiveSectionSlug,
                            genreSlug = uiState.selectedGenre,
                            tagSlug = uiState.selectedTag,
                            searchQuery = searchQuery,
                        )
                    },
                )
            }
        }

        // An empty result offers a reset, labelled allLabel, that clears the query and every
        // filter the screen lets the user change.
        items.isEmpty() -> {
            item(span = { GridItemSpan(maxLineSpan) }) {
                ScreenStateCard(
                    title = strings.catalogEmptyTitle,
                    body = strings.catalogEmptyBody,
                    actionLabel = strings.allLabel,
                    onAction = { resetBrowseFilters(query, viewModel, resetType, resetSection) },
                )
            }
        }

        else -> {
            // Each card takes one cell and opens details by its slug; the key lambda reads the
            // card's id.
            items(
                count = items.size,
                key = BrowseGridItemKey({ card -> (card as ContentCardDto).id }, items),
                span = BrowseGridItemSpan({ _, _ -> GridItemSpan(1) }, items),
                contentType = BrowseGridItemContentType(BrowseGridNullContentType, items),
            ) { index ->
                BrowseGridPosterItem(items, strings) { card -> onOpenDetails(card.slug) }(this, index)
            }
            // While the next page loads, two placeholders keyed "loading_more_0" and
            // "loading_more_1" follow the cards. Because they sit after the last card, the
            // positions of loaded cards do not shift.
            if (uiState.loadingMore) {
                val morePlaceholders = List(2) { index -> "loading_more_$index" }
                items(
                    count = morePlaceholders.size,
                    key = BrowseMorePlaceholderKey({ it!! }, morePlaceholders),
                    span = BrowseMorePlaceholderSpan({ _, _ -> GridItemSpan(1) }, morePlaceholders),
                    contentType = BrowseMorePlaceholderContentType(BrowseMoreNullContentType, morePlaceholders),
                ) { index -> BrowseMorePlaceholderItem(morePlaceholders)(this, index) }
            }
        }
    }
}

// The toolbar's grid item (BrowseToolbarItem): a button for each filter on offer with its current
// choice, and the reset while a filter is active.
@Suppress("UNCHECKED_CAST")
internal fun browseToolbarItem(
    showTypeFilter: Boolean,
    showSectionFilter: Boolean,
    page: CatalogPageResponse?,
    typeLabel: String,
    sectionLabel: String,
    genreLabel: String,
    hasActiveFilters: Boolean,
    searchQueryState: MutableState<*>,
    activeSheetState: MutableState<*>,
    viewModel: BrowseViewModel,
    resetType: String,
    resetSection: String?,
    strings: AppStrings,
    uiStateHolder: State<*>,
    scope: LazyGridItemScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    // Read when this grid item composes, so the active tints follow the latest selection.
    val uiState = uiStateHolder.value as BrowseUiState
    val activeSheet = activeSheetState as MutableState<String?>
    // Each active flag compares a selection with its neutral value ("all" or null) and only tints
    // a button. Whether reset shows depends on hasActiveFilters, which BrowseScreen computes with
    // the lock rules. Genres are offered whenever the page lists any, even with a locked type.
    // Each open callback writes the sheet name that BrowseScreen matches.
    CompactBrowseToolbar(
        showContentType = showTypeFilter,
        showSections = showSectionFilter,
        showGenres = !page?.genres.isNullOrEmpty(),
        typeLabel = typeLabel,
        sectionLabel = sectionLabel,
        genreLabel = genreLabel,
        typeActive = uiState.selectedType != "all",
        sectionActive = uiState.selectedSection != null,
        genreActive = uiState.selectedGenre != null,
        hasActiveFilters = hasActiveFilters,
        onOpenContentType = { activeSheet.value = "CONTENT_TYPE" },
        onOpenSections = { activeSheet.value = "SECTION" },
        onOpenGenres = { activeSheet.value = "GENRE" },
        onReset = { resetBrowseFilters(searchQueryState as MutableState<String>, viewModel, resetType, resetSection) },
        strings = strings,
    )
}

// Reset clears only what the screen lets the user change, keeping locked type and section values.
// Clearing the query also restarts the debounced search effect.
private fun resetBrowseFilters(
    searchQuery: MutableState<String>,
    viewModel: BrowseViewModel,
    contentType: String,
    sectionSlug: String?,
) {
    // If the query was already empty, this write changes nothing, the debounced effect does not
    // relaunch, and the refresh below is the only one. Otherwise the debounced effect refreshes
    // again 300 ms later.
    searchQuery.value = ""
    // Genre and tag are cleared here; type and section come from resetType and resetSection.
    viewModel.refresh(contentType = contentType, sectionSlug = sectionSlug, genreSlug = null, tagSlug = null, searchQuery = "")
}

// Restarts BrowseScreen with the arguments that BrowseScreenRestart holds.
internal fun browseScreenRestart(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    modifier: Modifier,
    title: String?,
    continueLabel: String?,
    defaultContentType: String,
    lockContentType: Boolean,
    initialSectionSlug: String?,
    lockSectionSlug: Boolean,
    refreshKeys: Set<String>,
    onBack: (() -> Unit)?,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    force: Int,
) = runComposable(composer, force) {
    // Arguments go positionally in BrowseScreen's declared order, so any reordering of its
    // parameters must be mirrored here.
    BrowseScreen(
        repository, onOpenDetails, modifier, title, continueLabel, defaultContentType, lockContentType,
        initialSectionSlug, lockSectionSlug, refreshKeys, onBack,
    )
}

@Composable
private fun CompactBrowseToolbar(
    showContentType: Boolean,
    showSections: Boolean,
    showGenres: Boolean,
    typeLabel: String,
    sectionLabel: String,
    genreLabel: String,
    typeActive: Boolean,
    sectionActive: Boolean,
    genreActive: Boolean,
    hasActiveFilters: Boolean,
    onOpenContentType: () -> Unit,
    onOpenSections: () -> Unit,
    onOpenGenres: () -> Unit,
    onReset: () -> Unit,
    strings: AppStrings,
) {
    // Scrolls horizontally so every button stays reachable when the labels overflow a narrow
    // screen. The order is type, sections, genres, then reset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showContentType) {
            CompactFilterButton(
                title = strings.type,
                value = typeLabel,
                active = typeActive,
                onClick = onOpenContentType,
            )
        }
        if (showSections) {
            CompactFilterButton(
                title = strings.sectionsTitle,
                value = sectionLabel,
                active = sectionActive,
                onClick = onOpenSections,
            )
        }
        if (showGenres) {
            CompactFilterButton(
                title = strings.genresTitle,
                value = genreLabel,
                active = genreActive,
                onClick = onOpenGenres,
            )
        }
        if (hasActiveFilters) {
            ResetFiltersButton(
                label = strings.resetFilters,
                onClick = onReset,
            )
        }
    }
}

// Restarts the toolbar with the arguments that CompactBrowseToolbarRestart holds.
internal fun compactBrowseToolbarRestart(
    showContentType: Boolean,
    showSections: Boolean,
    showGenres: Boolean,
    typeLabel: String,
    sectionLabel: String,
    genreLabel: String,
    typeActive: Boolean,
    sectionActive: Boolean,
    genreActive: Boolean,
    hasActiveFilters: Boolean,
    onOpenContentType: Function0<*>,
    onOpenSections: Function0<*>,
    onOpenGenres: Function0<*>,
    onReset: Function0<*>,
    strings: AppStrings,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) = runComposable(composer, force) {
    // The Function0<*> callbacks are wrapped in lambdas to fit the () -> Unit parameters; their
    // results are discarded.
    CompactBrowseToolbar(
        showContentType, showSections, showGenres, typeLabel, sectionLabel, genreLabel, typeActive, sectionActive,
        genreActive, hasActiveFilters, { onOpenContentType() }, { onOpenSections() }, { onOpenGenres() }, { onReset() },
        strings,
    )
}

@Composable
private fun CompactFilterButton(
    title: String,
    value: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // The whole pill is a single clickable card. A 999 dp radius is clamped to half the card's
    // height, which gives fully round ends. When active, the container is primary at 14% alpha;
    // otherwise it is surfaceVariant at 42%.
    Card(
        onClick = onClick,
        colors = CardDefaults.cardColors(
            containerColor = if (active) {
                MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)
            } else {
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.42f)
            },
        ),
        shape = RoundedCornerShape(999.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.FilterList,
                contentDescription = null,
                tint = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.76f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Inner chip for the current choice. It is capped at 124 dp and ellipsized, so a long
            // section or genre name does not stretch the toolbar.
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = if (active) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                    } else {
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.94f)
                    },
                ),
                shape = RoundedCornerShape(999.dp),
            ) {
                Text(
                    text = value,
                    modifier = Modifier
                        .widthIn(max = 124.dp)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Icon(
                imageVector = Icons.Outlined.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/**
 * Same pill shape as the filter buttons, but with no active state; the toolbar shows it only while
 * hasActiveFilters is true.
 */
@Composable
private fun ResetFiltersButton(
    label: String,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
        ),
        shape = RoundedCornerShape(999.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f),
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrowseFilterSheet(
    title: String,
    selectedKey: String?,
    options: List<Pair<String?, String>>,
    onDismiss: () -> Unit,
    onSelect: (String?) -> Unit,
) {
    // Null when the current key is not among the options, e.g. a section slug missing from the
    // page's sections. In that case the sheet shows no current-choice card.
    val selectedLabel = options.firstOrNull { it.first == selectedKey }?.second

    // The callers' onDismiss only clears activeSheet, so swiping the sheet away or tapping outside
    // leaves every filter as it was.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        BrowseFilterSheetContent(title, selectedLabel, options, selectedKey, onSelect)(this, currentComposer, 0)
    }
}

// The sheet's content (BrowseFilterSheetContent): the title, the current choice and the options.
internal fun browseFilterSheetContent(
    title: String,
    selectedLabel: String?,
    options: List<Pair<String?, String>>,
    selectedKey: String?,
    onSelect: (String?) -> Unit,
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
        )
        if (selectedLabel != null) {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.32f),
                ),
                shape = RoundedCornerShape(20.dp),
            ) {
                Text(
                    text = selectedLabel,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.76f),
                )
            }
        }
        // Capped at 420 dp so a long genre list scrolls inside the sheet instead of growing it.
        // The bottom padding keeps the last option clear of the sheet's edge.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp),
        ) {
            // Rows follow the list order, so the null entry labelled allLabel is always first. The
            // key lambda returns each option Pair itself.
            items(
                count = options.size,
                key = BrowseFilterOptionKey({ option -> option!! }, options),
                contentType = BrowseFilterOptionContentType(BrowseFilterNullContentType.INSTANCE, options),
            ) { index -> BrowseFilterOptionItem(options, selectedKey, onSelect)(this, index) }
        }
    }
}
