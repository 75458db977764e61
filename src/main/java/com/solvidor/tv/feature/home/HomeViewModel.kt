/*
 * Builds and updates the home screen state from cached data first and then from the network,
 * exposing it as a single StateFlow. refresh shows any cached home, bootstrap and live sports card
 * at once, then fetches the initial home and the bootstrap concurrently and publishes the merged
 * result. loadProgressiveHomeData then runs independent background loads (complete home, live
 * sports card, a synthesized Turkish series row, and a fallback catalog when nothing is visible),
 * each copying its piece into the current state. Every load catches its own failures, so one
 * failed request never cancels the others or clears content already shown.
 */
package com.solvidor.tv.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.model.FeaturedRowDto
import com.solvidor.tv.core.model.HomeResponse
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.ui.toUserFacingMessage
import com.solvidor.tv.feature.livesports.LiveSportsRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the only writable copy of the home state; every update goes through _uiState, either
 * replacing it whole in refresh or copying one field in the background loads.
 */
class HomeViewModel(
    private val repository: CatalogRepository,
    private val liveSportsRepository: LiveSportsRepository
) : ViewModel() {
    /**
     * Starts as a default HomeUiState, then is replaced in refresh and patched field by field by
     * later loads.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    /**
     * Safe to call again; each call starts a new coroutine that first shows cache, then fresh
     * data, then starts the progressive loads.
     */
    fun refresh() {
        viewModelScope.launch {
            // Two cache entries are read: the initial (partial) home and the complete home; only
            // one of them is displayed below.
            val cachedHome = repository.getCachedHome(initialOnly = true)
            val cachedFreshHome = repository.getCachedHome(initialOnly = false)
            val cachedBootstrap = repository.getCachedBootstrap()
            val cachedLiveSports = liveSportsRepository.getCachedLiveSportsPage()
            // The complete home's cache entry wins; the initial one is shown only when no complete
            // home is cached.
            val cachedDisplayHome = cachedFreshHome ?: cachedHome
            // True if any of spotlight, latest row items, rows or bootstrap sections is non-empty;
            // for example, a null home with two bootstrap sections still counts as cached content
            // and skips the loading state.
            val hasCachedContent = cachedDisplayHome?.spotlight != null ||
                !cachedDisplayHome?.latestRow?.items.isNullOrEmpty() ||
                !cachedDisplayHome?.rows.isNullOrEmpty() ||
                !cachedBootstrap?.sections.isNullOrEmpty()
            if (hasCachedContent) {
                _uiState.value = HomeUiState(
                    home = cachedDisplayHome,
                    bootstrap = cachedBootstrap,
                    liveSportsHomeCard = cachedLiveSports?.homeCard,
                    loading = false
                )
                // Launched as a child of the refresh coroutine, so it runs while the network
                // requests below are in flight; a failure is dropped and leaves
                // turkishSeriesLatestRow unchanged.
                cachedBootstrap?.let { bootstrap ->
                    preferredTurkishSeriesCategory(bootstrap, cachedDisplayHome?.sections.orEmpty())?.let { category ->
                        launch {
                            runCatching {
                                loadTurkishSeriesLatestRow(category, cachedDisplayHome?.latestRow)
                            }.onSuccess { row ->
                                _uiState.value = _uiState.value.copy(turkishSeriesLatestRow = row)
                            }
                        }
                    }
                }
            } else {
                // Nothing usable is cached, so the screen shows loading with empty data until the
                // requests below finish.
                _uiState.value = HomeUiState(loading = true)
            }

            // Both requests run concurrently, and each is wrapped in runCatching so a failure in
            // one cannot cancel the other; the scope returns only after both complete.
            val initialLoadState = coroutineScope {
                val homeRequest = async { runCatching { repository.getHome(initialOnly = true) } }
                val bootstrapRequest = async { runCatching { repository.getBootstrap() } }
                val homeResult = homeRequest.await()
                val bootstrapResult = bootstrapRequest.await()
                val freshHome = homeResult.getOrNull()
                val freshBootstrap = bootstrapResult.getOrNull()
                // An error is produced only when neither response has content and nothing was
                // cached; the home exception is preferred, and the bootstrap exception is used
                // only when the home succeeded but was empty.
                val errorMessage = if (
                    freshHome?.spotlight == null &&
                    freshHome?.latestRow?.items.isNullOrEmpty() &&
                    freshHome?.rows.isNullOrEmpty() &&
                    freshBootstrap?.sections.isNullOrEmpty() &&
                    !hasCachedContent
                ) {
                    (homeResult.exceptionOrNull() ?: bootstrapResult.exceptionOrNull())?.toUserFacingMessage()
                } else {
                    null
                }
                // Fresh values replace cached ones only when non-null, and fields these requests
                // do not fetch are carried over from the current state.
                HomeUiState(
                    home = freshHome ?: _uiState.value.home,
                    bootstrap = freshBootstrap ?: _uiState.value.bootstrap,
                    fallbackCatalog = _uiState.value.fallbackCatalog,
                    turkishSeriesLatestRow = _uiState.value.turkishSeriesLatestRow,
                    liveSportsHomeCard = _uiState.value.liveSportsHomeCard,
                    loading = false,
                    error = errorMessage
                )
            }

            _uiState.value = initialLoadState
            loadProgressiveHomeData(initialLoadState)
        }
    }

    /**
     * Starts separate coroutines whose results arrive in any order; each copies the latest
     * _uiState so it keeps fields set by the others.
     */
    private fun loadProgressiveHomeData(initialLoadState: HomeUiState) {
        viewModelScope.launch {
            runCatching {
                repository.getHome()
            }.onSuccess { completeHome ->
                // Keep the spotlight already on screen, if any.
                val currentSpotlight = _uiState.value.home?.spotlight
                val mergedHome = completeHome.copy(
                    spotlight = currentSpotlight ?: completeHome.spotlight
                )
                _uiState.value = _uiState.value.copy(
                    home = mergedHome,
                    error = null
                )
                // Uses the bootstrap now in state, falling back to the one from the initial load,
                // and matches sections against the merged complete home.
                loadTurkishSeriesRowInBackground(
                    bootstrap = _uiState.value.bootstrap ?: initialLoadState.bootstrap,
                    home = mergedHome
                )
            }
        }

        viewModelScope.launch {
            runCatching {
                liveSportsRepository.getHomeCard()
            }.onSuccess { homeCard ->
                _uiState.value = _uiState.value.copy(liveSportsHomeCard = homeCard)
            }
        }

        // Also runs against the initial home, so the row can appear before the complete home
        // arrives; whichever of these row loads finishes last sets turkishSeriesLatestRow.
        loadTurkishSeriesRowInBackground(
            bootstrap = initialLoadState.bootstrap,
            home = initialLoadState.home
        )

        // The fallback catalog is requested only when the initial load left nothing visible.
        if (!hasVisibleContent(initialLoadState)) {
            viewModelScope.launch {
                runCatching {
                    repository.getCatalog(limit = 12)
                }.onSuccess { fallback ->
                    _uiState.value = _uiState.value.copy(
                        fallbackCatalog = fallback,
                        error = null
                    )
                }.onFailure { throwable ->
                    if (!hasVisibleContent(_uiState.value)) {
                        // The error is set only if other loads have not made content visible in
                        // the meantime.
                        _uiState.value = _uiState.value.copy(
                            error = throwable.toUserFacingMessage()
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns without launching anything when there is no bootstrap or no category that reads as
     * Turkish.
     */
    private fun loadTurkishSeriesRowInBackground(
        bootstrap: BootstrapResponse?,
        home: HomeResponse?
    ) {
        val category = bootstrap?.let {
            preferredTurkishSeriesCategory(it, home?.sections.orEmpty())
        } ?: return

        viewModelScope.launch {
            runCatching {
                loadTurkishSeriesLatestRow(category, home?.latestRow)
            }.onSuccess { row ->
                _uiState.value = _uiState.value.copy(turkishSeriesLatestRow = row)
            }
        }
    }

    /**
     * Combines the given latest row with two catalog queries for the category, keeping only
     * matching series or episodes; a failed query contributes no items instead of failing the row.
     */
    private suspend fun loadTurkishSeriesLatestRow(
        category: TaxonomyItemDto,
        latestRow: FeaturedRowDto?
    ): FeaturedRowDto? = coroutineScope {
        val categoryLatestRequest = async {
            runCatching {
                repository.getCatalog(limit = 24, sectionSlug = category.slug)
            }
        }
        val latestSeriesRequest = async {
            runCatching {
                repository.getCatalog(limit = 24, contentType = "series", sectionSlug = category.slug)
            }
        }
        val latestRowItems = latestRow?.items.orEmpty()
            .filter { looksLikeTurkishSeriesContent(it, category) }
        val categoryLatestItems = categoryLatestRequest.await()
            .getOrNull()
            ?.items
            .orEmpty()
        val latestSeriesItems = latestSeriesRequest.await()
            .getOrNull()
            ?.items
            .orEmpty()

        // Merged lists keep the first occurrence of each id, sort newest publishedAt first with id
        // descending on ties, and keep 12; an item with null publishedAt compares as "" and so
        // sorts after any dated item.
        val items = (latestRowItems + categoryLatestItems + latestSeriesItems)
            .filter { looksLikeTurkishSeriesContent(it, category) }
            .distinctBy { it.id }
            .sortedWith(
                compareByDescending<ContentCardDto> { it.publishedAt ?: "" }
                    .thenByDescending { it.id }
            )
            .take(12)

        // Returns null rather than an empty row, so callers can leave the row hidden.
        if (items.isEmpty()) {
            null
        } else {
            FeaturedRowDto(
                id = -2001,
                title = TURKISH_SERIES_ROW_TITLE,
                description = TURKISH_SERIES_ROW_SUBTITLE,
                slug = "turkish-series-latest",
                placement = "mobile_home",
                visibility = "published",
                sortOrder = Int.MIN_VALUE,
                maxItems = 12,
                items = items
            )
        }
    }

    /**
     * Title and subtitle for the synthesized row built in loadTurkishSeriesLatestRow.
     */
    private companion object {
        const val TURKISH_SERIES_ROW_TITLE = "أضيف حديثًا للمسلسلات التركية"
        const val TURKISH_SERIES_ROW_SUBTITLE = "آخر المسلسلات والحلقات التركية المنشورة"
    }
}

/**
 * The first series category of the bootstrap that reads as Turkish, else the first such section
 * of the home.
 */
private fun preferredTurkishSeriesCategory(
    bootstrap: BootstrapResponse,
    sections: List<TaxonomyItemDto>
): TaxonomyItemDto? = (bootstrap.seriesCategories + sections)
    .firstOrNull { looksTurkish(it.name, it.slug) }

/**
 * A series or an episode whose section, genres or tags are the category or read as Turkish.
 */
private fun looksLikeTurkishSeriesContent(item: ContentCardDto, category: TaxonomyItemDto): Boolean =
    (item.type == "series" || item.type == "episode") &&
        (listOfNotNull(item.section) + item.genres + item.tags)
            .any { it.slug == category.slug || looksTurkish(it.name, it.slug) }

/**
 * Matches on an Arabic substring of the name, or on "turk" anywhere in the slug ignoring case, so
 * slugs such as "Turkish-drama" or "TURK" both match.
 */
private fun looksTurkish(name: String, slug: String): Boolean =
    name.contains("تركي") || slug.contains("turk", ignoreCase = true)
