/*
 * Chooses how the movie section is laid out from the movie categories in the bootstrap response,
 * which is fetched from the repository once when the screen enters composition. With no response
 * yet, a failed fetch or no categories, it shows one browse screen locked to movies. With one
 * category, the browse screen is also locked to that category's slug. With two or more, a tab row
 * sits over a horizontal pager, one locked browse screen per category, and both share a single
 * pager state so tapping a tab and swiping stay in step.
 */
package com.solvidor.tv.feature.movies

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.ui.rememberAppStrings
import kotlinx.coroutines.launch

@Composable
fun MoviesTabsScreen(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    refreshKeys: Set<String> = emptySet(),
    onBack: (() -> Unit)? = null,
) {
    val strings = rememberAppStrings()
    var bootstrap by remember { mutableStateOf<BootstrapResponse?>(null) }
    var bootstrapFailed by remember { mutableStateOf(false) }
    // Keyed on Unit, so the fetch runs once per entry into composition. A failure only sets the
    // flag and leaves bootstrap null, which ends in the same fallback as an empty list.
    LaunchedEffect(Unit) {
        runCatching { repository.getBootstrap() }
            .onSuccess { bootstrap = it }
            .onFailure { bootstrapFailed = true }
    }
    // orEmpty turns both a null response and a null category list into an empty list, so the size
    // checks below cover every case.
    val taxonomy = bootstrap?.movieCategories.orEmpty()

    when {
        // While loading, or without categories, fall back to the plain browse screen.
        bootstrap == null && !bootstrapFailed -> LegacyMoviesBrowse(repository, onOpenDetails, refreshKeys, onBack, strings)
        taxonomy.isEmpty() -> LegacyMoviesBrowse(repository, onOpenDetails, refreshKeys, onBack, strings)
        // With a single category the tabs are skipped, and the category name is shown as the
        // continue label.
        taxonomy.size == 1 -> {
            val category = taxonomy.first()
            com.solvidor.tv.feature.browse.BrowseScreen(
                repository = repository,
                onOpenDetails = onOpenDetails,
                title = strings.movieFilterLabel,
                continueLabel = category.name,
                defaultContentType = "movie",
                lockContentType = true,
                initialSectionSlug = category.slug,
                lockSectionSlug = true,
                refreshKeys = refreshKeys,
                onBack = onBack,
            )
        }
        else -> TabbedMoviesScreen(
            categories = taxonomy,
            repository = repository,
            onOpenDetails = onOpenDetails,
            refreshKeys = refreshKeys,
            onBack = onBack,
        )
    }
}

/**
 * Unlike the category screens, this one sets no section slug, and its continue label is a fixed
 * string rather than a category name.
 */
@Composable
private fun LegacyMoviesBrowse(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    refreshKeys: Set<String>,
    onBack: (() -> Unit)?,
    strings: com.solvidor.tv.core.ui.AppStrings,
) {
    com.solvidor.tv.feature.browse.BrowseScreen(
        repository = repository,
        onOpenDetails = onOpenDetails,
        title = strings.movieFilterLabel,
        continueLabel = "مكتبة الأفلام المنشورة مرتبة في صفحة مستقلة.",
        defaultContentType = "movie",
        lockContentType = true,
        refreshKeys = refreshKeys,
        onBack = onBack,
    )
}

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
private fun TabbedMoviesScreen(
    categories: List<TaxonomyItemDto>,
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    refreshKeys: Set<String>,
    onBack: (() -> Unit)?,
) {
    // The lambda reads categories on each call, so the page count follows the current list.
    val pagerState = rememberPagerState(pageCount = { categories.size })
    val scope = rememberCoroutineScope()
    // Keeps the tab index valid while the pager is out of range: at page 4 with 3 categories, the
    // tab row shows index 2 until the effect below moves the pager.
    val selectedIndex = pagerState.currentPage.coerceIn(0, categories.lastIndex)

    // Reruns when the list size or the page changes, and jumps to the last page if the current one
    // no longer exists.
    LaunchedEffect(categories.size, pagerState.currentPage) {
        if (pagerState.currentPage < 0 || pagerState.currentPage >= categories.size) {
            pagerState.scrollToPage(categories.lastIndex.coerceAtLeast(0))
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        ScrollableTabRow(
            selectedTabIndex = selectedIndex,
            modifier = Modifier.fillMaxWidth(),
        ) {
            categories.forEachIndexed { index, category ->
                Tab(
                    selected = selectedIndex == index,
                    onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                    text = { Text(category.name) },
                )
            }
        }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { page -> categories[page].slug },
        ) { page ->
            val category = categories[page]
            com.solvidor.tv.feature.browse.BrowseScreen(
                repository = repository,
                onOpenDetails = onOpenDetails,
                title = null,
                continueLabel = null,
                defaultContentType = "movie",
                lockContentType = true,
                initialSectionSlug = category.slug,
                lockSectionSlug = true,
                refreshKeys = refreshKeys,
                onBack = onBack,
            )
        }
    }
}
