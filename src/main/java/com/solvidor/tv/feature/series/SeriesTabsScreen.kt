/*
 * Builds the series section as a tab row over a horizontal pager: the first tab shows recent
 * episodes, and each further tab shows one series category from the catalog bootstrap. While no
 * categories are loaded, a single all-series tab stands in for them. SeriesTabsScreen fetches the
 * bootstrap once and passes its series categories to TabbedSeriesScreen, which sorts them, sizes
 * the pager and maps each page index to content. Page 0 is always the episodes page, and page n is
 * sorted category n-1; the tab row, the pager keys and seriesTabsScreenPage must all keep that
 * mapping. Each category page holds a second two-page pager for series and episodes, and
 * Turkish-detected categories are sorted first, opened by default and shown with a promotional
 * card.
 */
package com.solvidor.tv.feature.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.runComposable
import com.solvidor.tv.feature.browse.BrowseScreen
import kotlinx.coroutines.launch

/**
 * Entry point of the series section. The caller passes watchedSlugs on to every BrowseScreen as
 * refreshKeys, and startOnLatestEpisodes decides whether the screen opens on the episodes tab or
 * on the Turkish category tab.
 */
@Composable
fun SeriesTabsScreen(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    watchedSlugs: Set<String> = emptySet(),
    onOpenSmartTv: (() -> Unit)? = null,
    startOnLatestEpisodes: Boolean = false,
) {
    // Stays null until the bootstrap loads, and the categories list is empty until then, so the
    // fallback layout with the single all-series tab is shown first.
    var bootstrap by remember { mutableStateOf<BootstrapResponse?>(null) }

    // Runs once when the screen enters composition. A failed fetch is swallowed and leaves
    // bootstrap null, so the screen keeps the fallback layout, and nothing here retries the fetch.
    LaunchedEffect(Unit) {
        runCatching { repository.getBootstrap() }
            .onSuccess { bootstrap = it }
    }

    TabbedSeriesScreen(
        categories = bootstrap?.seriesCategories ?: emptyList(),
        repository = repository,
        onOpenDetails = onOpenDetails,
        watchedSlugs = watchedSlugs,
        onOpenSmartTv = onOpenSmartTv,
        startOnLatestEpisodes = startOnLatestEpisodes,
    )
}

/**
 * Lays out the tab row and the outer pager. A new categories list recomputes the sort, the page
 * count and the initial page.
 */
@Composable
private fun TabbedSeriesScreen(
    categories: List<TaxonomyItemDto>,
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    watchedSlugs: Set<String>,
    onOpenSmartTv: (() -> Unit)?,
    startOnLatestEpisodes: Boolean,
) {
    val strings = rememberAppStrings()
    // Turkish categories first, then by sort order and name.
    val sortedCategories = remember(categories) {
        // Booleans sort false before true, so the descending first key puts Turkish categories in
        // front. A null sortOrder counts as 0, and names break ties. Example: Drama(2), Turkish(5)
        // and Action(null) sort to Turkish, Action, Drama.
        categories.sortedWith(
            compareByDescending<TaxonomyItemDto> { it.isTurkishSeriesCategory() }
                .thenBy { it.sortOrder ?: 0 }
                .thenBy { it.name },
        )
    }
    // Every later branch on this flag must match the page layout: with categories, page n shows
    // sortedCategories[n-1], and without them page 1 is the all-series page.
    val hasCategories = sortedCategories.isNotEmpty()
    // Only the first match after sorting is used; it decides the default page and the lock on the
    // episodes page.
    val turkishCategory = sortedCategories.firstOrNull { it.isTurkishSeriesCategory() }
    // Stays at 1 when the list is empty so the all-series placeholder tab still has a page.
    val seriesTabCount = if (hasCategories) sortedCategories.size else 1
    // Opens on the Turkish category tab unless the latest episodes are requested.
    val initialPage = if (!startOnLatestEpisodes && turkishCategory != null) 1 else 0
    // The extra page is the fixed episodes tab. Example: three categories give 4 pages, and none
    // gives 2.
    val pageCount = 1 + seriesTabCount
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { pageCount })
    // The pager reads initialPage once, before bootstrap arrives, so the Turkish tab is opened here.
    LaunchedEffect(initialPage) {
        if (initialPage != 0) pagerState.scrollToPage(initialPage)
    }
    val scope = rememberCoroutineScope()
    // Clamped to the last tab index, so the tab row gets a valid selection even when the pager is
    // briefly past the end after the category list shrinks.
    val currentPage = pagerState.currentPage.coerceIn(0, seriesTabCount)

    // Runs again whenever the page count or the current page changes, and moves a pager left past
    // the last page back onto the last valid page.
    LaunchedEffect(pageCount, pagerState.currentPage) {
        if (pagerState.currentPage !in 0 until pageCount) {
            pagerState.scrollToPage((pageCount - 1).coerceAtLeast(0))
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Tab order must match the page order: the episodes tab at index 0, then one tab per
        // sorted category or the single fallback tab.
        ScrollableTabRow(
            selectedTabIndex = currentPage,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Tab(
                selected = currentPage == 0,
                onClick = { scope.launch { pagerState.animateScrollToPage(0) } },
                text = { Text(strings.episodeFilterLabel) },
            )
            // Tab index+1 scrolls to page index+1 because page 0 belongs to the episodes tab.
            if (hasCategories) {
                sortedCategories.forEachIndexed { index, category ->
                    Tab(
                        selected = currentPage == index + 1,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index + 1) } },
                        text = { Text(category.name) },
                    )
                }
            } else {
                Tab(
                    selected = currentPage == 1,
                    onClick = { scope.launch { pagerState.animateScrollToPage(1) } },
                    text = { Text(strings.seriesFilterLabel) },
                )
            }
        }
        // The keys follow the category slug rather than the position, so a page keeps its own
        // state when the list is re-sorted or arrives late. Compose requires pager keys to be
        // unique, so category slugs must differ from one another and from the two fixed keys.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { page ->
                when {
                    page == 0 -> "latest-episodes"
                    // Reached only for page 1 or later, so page - 1 is a valid category index
                    // while pageCount matches sortedCategories.
                    hasCategories -> sortedCategories[page - 1].slug
                    else -> "all-series"
                }
            },
        ) { page ->
            SeriesTabsPageContent(
                repository, onOpenDetails, strings, turkishCategory, watchedSlugs, onOpenSmartTv, hasCategories, sortedCategories,
            )(this, page, currentComposer, 0)
        }
    }
}

// The pager's page content (SeriesTabsPageContent): page 0 lists the latest episodes, the others a category.
internal fun seriesTabsScreenPage(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    strings: AppStrings,
    turkishCategory: TaxonomyItemDto?,
    watchedSlugs: Set<String>,
    onOpenSmartTv: (() -> Unit)?,
    hasCategories: Boolean,
    sortedCategories: List<TaxonomyItemDto>,
    pageScope: PagerScope,
    page: Int,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    // This branch order repeats the key lambda: page 0 is episodes, then a category by index, then
    // the all-series fallback.
    if (page == 0) {
        // When a Turkish category exists, the episodes page is pre-filtered and locked to
        // its slug. Otherwise it shows all recent episodes.
        BrowseScreen(
            repository = repository,
            onOpenDetails = onOpenDetails,
            title = strings.episodeFilterLabel,
            continueLabel = if (turkishCategory != null) "أحدث الحلقات التركية" else strings.newestPublishedTitles,
            defaultContentType = "episode",
            lockContentType = true,
            initialSectionSlug = turkishCategory?.slug,
            lockSectionSlug = turkishCategory != null,
            refreshKeys = watchedSlugs,
            onBack = onOpenSmartTv,
        )
    } else if (hasCategories) {
        // Indexes with page - 1, the same offset the tab row and the pager keys use.
        SeriesCategoryTab(
            repository = repository,
            onOpenDetails = onOpenDetails,
            category = sortedCategories[page - 1],
            watchedSlugs = watchedSlugs,
            onOpenSmartTv = onOpenSmartTv,
        )
    } else {
        // The fallback page shown while the bootstrap is missing or has no series categories; it
        // lists every series, locked to the series content type.
        BrowseScreen(
            repository = repository,
            onOpenDetails = onOpenDetails,
            title = strings.seriesFilterLabel,
            continueLabel = strings.keepExploring,
            defaultContentType = "series",
            lockContentType = true,
            refreshKeys = watchedSlugs,
            onBack = onOpenSmartTv,
        )
    }
}

/**
 * Content of one category page: an optional Turkish card, then a two-tab row over an inner
 * two-page pager. Page 0 lists series and page 1 lists episodes, and both are locked to this
 * category's slug.
 */
@Composable
private fun SeriesCategoryTab(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    category: TaxonomyItemDto,
    watchedSlugs: Set<String>,
    onOpenSmartTv: (() -> Unit)?,
) {
    val strings = rememberAppStrings()
    // The page count is fixed at two, so the coerceIn below only guards the tab row selection
    // against an out-of-range value.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { 2 })
    val scope = rememberCoroutineScope()
    val currentPage = pagerState.currentPage.coerceIn(0, 1)
    val isTurkishPriority = category.isTurkishSeriesCategory()

    Column(modifier = Modifier.fillMaxSize()) {
        if (isTurkishPriority) {
            // Shown only for Turkish-detected categories. Its button scrolls the inner pager back
            // to the series page.
            TurkishSeriesPriorityCard(
                title = category.name,
                onClick = { scope.launch { pagerState.animateScrollToPage(0) } },
            )
        }
        TabRow(selectedTabIndex = currentPage) {
            Tab(
                selected = currentPage == 0,
                onClick = { scope.launch { pagerState.animateScrollToPage(0) } },
                text = { Text(strings.seriesFilterLabel) },
            )
            Tab(
                selected = currentPage == 1,
                onClick = { scope.launch { pagerState.animateScrollToPage(1) } },
                text = { Text(strings.episodeFilterLabel) },
            )
        }
        // The keys combine the category slug and the page kind, so inner pages of different
        // categories never share a key.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { page -> "${category.slug}-${if (page == 0) "series" else "episodes"}" },
        ) { page ->
            BrowseScreen(
                repository = repository,
                onOpenDetails = onOpenDetails,
                title = if (page == 0) strings.seriesFilterLabel else strings.episodeFilterLabel,
                continueLabel = when {
                    // The Turkish case uses fixed labels for each of its two pages, while other
                    // categories show the category name as the continue label on both pages.
                    isTurkishPriority && page == 0 -> "كل المسلسلات التركية مرتبة للوصول السريع"
                    isTurkishPriority -> "أحدث الحلقات التركية المنشورة"
                    else -> category.name
                },
                defaultContentType = if (page == 0) "series" else "episode",
                lockContentType = true,
                initialSectionSlug = category.slug,
                lockSectionSlug = true,
                refreshKeys = watchedSlugs,
                onBack = onOpenSmartTv,
            )
        }
    }
}

/**
 * A wide tinted card with three parts: a LIVE badge, the category title above a fixed description,
 * and a pill-shaped button. Only the button card receives clicks.
 */
@Composable
private fun TurkishSeriesPriorityCard(
    title: String,
    onClick: () -> Unit,
) {
    // The two nested tints (0.14 outer, 0.18 badge) layer the primary colour so the badge stands
    // out from the card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        shape = RoundedCornerShape(26.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
                ),
            ) {
                Text(
                    text = "LIVE",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // weight(1f) lets the text column take the space left between the badge and the
            // button, so long titles wrap instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = title,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = "مسار مخصص لمحبي المسلسلات التركية: ابدأ من المسلسلات أو انتقل مباشرة إلى أحدث الحلقات.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.74f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The 999dp corner radius is far larger than the button's height, so the ends are
            // fully rounded into a pill.
            Card(
                onClick = onClick,
                shape = RoundedCornerShape(999.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                Text(
                    text = "فتح المسلسلات",
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * A category counts as Turkish when its name contains either of two fixed name fragments, or its
 * slug contains "turk" in any letter case. Both the sort order and the choice of default page rely
 * on this check.
 */
private fun TaxonomyItemDto.isTurkishSeriesCategory(): Boolean =
    name.contains("تركية") ||
        name.contains("تركي", ignoreCase = true) ||
        slug.contains("turkish", ignoreCase = true) ||
        slug.contains("turkey", ignoreCase = true) ||
        slug.contains("turk", ignoreCase = true)
