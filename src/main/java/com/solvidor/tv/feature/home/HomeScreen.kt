/*
 * Builds the home screen as one vertical lazy list whose sections come from HomeViewModel's
 * uiState. HomeScreen turns the slug callbacks into item callbacks and hands them on;
 * homeScreenContent gets the view model, collects its state and adds sections in a fixed order: a
 * status card when hasVisibleContent is false, then the top banner, spotlight, hero row, live
 * sports card, latest row, Turkish series row, the remaining rows and the fallback catalog.
 * homeRow turns each titled row into two list entries, a title and a horizontal row. HomeTopBanner
 * and HomePosterTile draw single pieces using the shared colors declared here.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.AppHomeBannerDto
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.HeroBanner
import com.solvidor.tv.core.ui.LoadingHeroPlaceholder
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.runComposable
import com.solvidor.tv.feature.livesports.LiveSportsRepository

/**
 * Fill colour for the badge pill in HomePosterTile.
 */
internal val HomeGold = Color(0xFFE2B46A)
/**
 * Colour for muted secondary text: banner body and tile subtitles.
 */
internal val HomeTextMuted = Color(0xFFB3BCCD)
/**
 * Background for the top banner surface and behind tile posters, which shows while no image is
 * drawn.
 */
internal val HomePanelAlt = Color(0xFF141D30)

/**
 * onOpenDetails gets the slug of the title that was opened and onPlay the slug of the title to
 * play; the other parameters are passed on to the home content as they are.
 */
@Composable
fun HomeScreen(
    repository: CatalogRepository,
    liveSportsRepository: LiveSportsRepository,
    onOpenDetails: (String) -> Unit,
    onOpenLive: () -> Unit,
    onOpenLatest: () -> Unit = {},
    onOpenSports: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onSearch: () -> Unit = {},
    onRetry: () -> Unit = {},
    onPlay: (String) -> Unit = {},
    favorites: Set<String> = emptySet(),
    onOpenProfile: () -> Unit = {},
    tabIndex: Int = 0,
    rowCount: Int = 0,
    pageSize: Int = 0,
) {
    // The callbacks below cast each item to ContentCardDto before reading its slug, so any other
    // item type throws ClassCastException. The returned value is called at once with the current
    // composer and a changed value of 0.
    HomeScreenContentRestart(
        repository = repository,
        liveSportsRepository = liveSportsRepository,
        onOpenLive = onOpenLive,
        onOpenLatest = onOpenLatest,
        onOpenSports = onOpenSports,
        onOpenSettings = onOpenSettings,
        onSearch = onSearch,
        onRetry = onRetry,
        onOpenDetails = { item -> onOpenDetails((item as ContentCardDto).slug) },
        onPlay = { item -> onPlay((item as ContentCardDto).slug) },
        favorites = favorites,
        onOpenProfile = onOpenProfile,
        tabIndex = tabIndex,
        rowCount = rowCount,
        pageSize = pageSize,
    )(currentComposer, 0)
}

/**
 * Only some of these parameters are read in the body below; the list order of sections is fixed by
 * the order of the blocks inside the LazyColumn.
 */
internal fun homeScreenContent(
    repository: CatalogRepository,
    liveSportsRepository: LiveSportsRepository,
    onOpenLive: () -> Unit,
    onOpenLatest: () -> Unit,
    onOpenSports: () -> Unit,
    onOpenSettings: () -> Unit,
    onSearch: () -> Unit,
    onRetry: () -> Unit,
    onOpenDetails: (ContentCardDto) -> Unit,
    onPlay: (ContentCardDto) -> Unit,
    favorites: Set<*>,
    onOpenProfile: () -> Unit,
    tabIndex: Int,
    rowCount: Int,
    pageSize: Int,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    val strings = rememberAppStrings()
    // The factory is used only when no HomeViewModel exists yet for the current
    // ViewModelStoreOwner, so a later repository or liveSportsRepository value does not reach an
    // existing instance.
    val viewModel: HomeViewModel = viewModel(
        factory = SimpleViewModelFactory { HomeViewModel(repository, liveSportsRepository) }
    )
    // Collection runs only while the lifecycle is at least STARTED; reading state through the
    // delegate makes the list recompose on each new value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // home may be null, so every home-based section below is reached through safe calls and is
    // simply skipped then.
    val home = state.home

    // Only vertical padding is set here; each section adds its own 20.dp horizontal padding so
    // nested rows can scroll edge to edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // The status card appears only when no section that hasVisibleContent checks has anything
        // to show. The top banner and live sports card are not checked, so they can appear
        // together with it. Example: loading false, error "x" gives title loadDataError and body
        // "x"; loading false, error null gives the featured-empty title and body.
        if (!hasVisibleContent(state)) {
            item {
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    when {
                        // Loading is tested first, so a state that is loading and also has an
                        // error shows the placeholder, not the error.
                        state.loading -> LoadingHeroPlaceholder()
                        else -> ScreenStateCard(
                            title = if (state.error != null) strings.loadDataError else strings.featuredEmptyTitle,
                            body = state.error ?: strings.featuredEmptyBody,
                            actionLabel = strings.retry,
                            onAction = viewModel.refreshRef,
                        )
                    }
                }
            }
        }
        // badgeText wins when present; otherwise the shared adBadge string labels the banner.
        home?.topBanner?.let { banner ->
            item { HomeTopBanner(banner = banner, badge = banner.badgeText ?: strings.adBadge) }
        }
        // The spotlight is wrapped in a padded Box so the hero gets the same 20.dp side margins as
        // the other sections.
        home?.spotlight?.let { spotlight ->
            item {
                Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                    HeroBanner(
                        item = spotlight,
                        strings = strings,
                        onOpenDetails = { onOpenDetails(spotlight) },
                        kicker = strings.featuredRowTitle,
                    )
                }
            }
        }
        // Rows with no items are dropped here and also ignored by hasVisibleContent. No key is
        // passed, so these items are tracked by position.
        home?.heroRow?.takeIf { it.items.isNotEmpty() }?.let { row ->
            homeRow(row.title, row.description) {
                items(count = row.items.size, itemContent = HomeMostWatchedItemContent(row.items, row.items, onOpenDetails))
            }
        }
        // The card becomes a one-entry list of Triple(0, title, subtitle). Its key is the Int 0,
        // so the !! cannot fail, and there is only one item, so no spacing is needed.
        state.liveSportsHomeCard?.let { card ->
            val liveMatches = listOf(Triple(0, card.title, card.subtitle))
            item {
                // The card's badge, title, subtitle and CTA label are exposed through
                // LocalHomeLiveSportsCopy to everything composed inside this block.
                CompositionLocalProvider(
                    LocalHomeLiveSportsCopy provides HomeLiveSportsCopy(card.badge, card.title, card.subtitle, card.ctaLabel),
                ) {
                    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp)) {
                        items(
                            count = liveMatches.size,
                            key = HomeLiveMatchesItemKey({ (it as Triple<*, *, *>).first!! }, liveMatches),
                            contentType = HomeLiveMatchesContentType(HomeLiveMatchesNullContentType, liveMatches),
                            itemContent = HomeLiveMatchesItemContent(liveMatches, onOpenLive),
                        )
                    }
                }
            }
        }
        // Items are keyed by id, and a lazy list throws when two items share a key, so ids must be
        // unique within this row.
        home?.latestRow?.takeIf { it.items.isNotEmpty() }?.let { row ->
            homeRow(row.title, row.description) {
                items(
                    count = row.items.size,
                    key = HomeLatestRowItemKey({ (it as ContentCardDto).id }, row.items),
                    contentType = HomeLatestRowContentType(HomeLatestRowNullContentType, row.items),
                ) { index -> HomeLatestRowItem(row.items, strings, onOpenDetails)(this, index, currentComposer, 0) }
            }
        }
        // Unlike the rows around it, this row uses fixed strings for its title and subtitle, and
        // it is not filtered on having items.
        state.turkishSeriesLatestRow?.let { row ->
            homeRow(strings.recentlyAddedTurkish, strings.newestTurkish) {
                items(count = row.items.size, itemContent = HomePosterCardItemContent(row.items, strings, onOpenDetails))
            }
        }
        // Each non-empty row adds two entries to the column: its title and its horizontal row.
        home?.rows.orEmpty().filter { it.items.isNotEmpty() }.forEach { row ->
            homeRow(row.title, row.description) {
                items(count = row.items.size, itemContent = HomePosterShowcaseItemContent(row.items, onOpenDetails))
            }
        }
        // The fallback catalog is shown only when its item list is non-null and non-empty, with
        // fixed titles from strings.
        state.fallbackCatalog?.items?.takeIf { it.isNotEmpty() }?.let { items ->
            homeRow(strings.freshPicks, strings.newestPublishedTitles) {
                items(count = items.size, itemContent = HomePosterCardItemContent(items, strings, onOpenDetails))
            }
        }
    }
}

/**
 * A section title and, under it, a horizontal row that content fills.
 */
private fun LazyListScope.homeRow(title: String, subtitle: String?, content: LazyListScope.() -> Unit) {
    // The title is its own column entry, so the column's 18.dp spacing also separates it from the
    // row below.
    item {
        SectionTitle(title = title, subtitle = subtitle, modifier = Modifier.padding(horizontal = 20.dp))
    }
    item {
        // content runs in this LazyRow's scope, so the items calls in each caller's block add
        // cards to the row, not to the outer column.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}

@Composable
private fun HomeTopBanner(banner: AppHomeBannerDto, badge: String) {
    // The surface fills the width minus 20.dp on each side and clips its content to 24.dp corners.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        shape = RoundedCornerShape(24.dp),
        color = HomePanelAlt,
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The pill is always shown; the title and body Texts below are added only when those
            // fields are non-null.
            Pill(text = badge)
            banner.title?.let { Text(text = it, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
            banner.body?.let { Text(text = it, style = MaterialTheme.typography.bodyMedium, color = HomeTextMuted) }
        }
    }
}

/**
 * A poster tile with an optional badge in its top corner and an optional rank number over its
 * bottom corner. A click opens the item.
 */
@Composable
internal fun HomePosterTile(
    item: ContentCardDto,
    badge: String?,
    rankOverride: Int?,
    onOpenDetails: (ContentCardDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The click handler covers the whole column, so tapping the title or subtitle also opens the
    // item.
    Column(
        modifier = modifier.clickable { onOpenDetails(item) },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The width comes from the caller's modifier and the height from the 2:3 ratio; a 156.dp
        // width gives 234.dp height. Clipping before background keeps the panel colour inside the
        // rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(18.dp))
                .background(HomePanelAlt),
        ) {
            // posterUrl is used first, falling back to bannerUrl; Crop fills the box and trims
            // whatever overflows the 2:3 frame.
            AsyncImage(
                model = item.posterUrl ?: item.bannerUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            badge?.let {
                // A 999.dp radius is more than half of any height this badge reaches, so its ends
                // are fully round.
                Surface(
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                    shape = RoundedCornerShape(999.dp),
                    color = HomeGold,
                    contentColor = Color(0xFF17120B),
                ) {
                    Text(
                        text = it,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            rankOverride?.let {
                // The rank is drawn after the image and badge, so it sits on top of the poster at
                // the bottom-start corner.
                Text(
                    text = it.toString(),
                    modifier = Modifier.align(Alignment.BottomStart).padding(10.dp),
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.Black,
                    color = Color.White,
                )
            }
        }
        // The title is capped at two lines and the subtitle at one, each ending in an ellipsis,
        // which keeps tiles in a row close in height.
        Text(
            text = item.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        item.subtitle?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = HomeTextMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The section of the item, else its first genre.
 */
internal fun homeBadgeLabel(item: ContentCardDto): String? = item.section?.name ?: item.genres.firstOrNull()?.name

/**
 * True when the screen has a title to show: the spotlight, a row with items or the fallback page.
 */
internal fun hasVisibleContent(state: HomeUiState): Boolean =
    state.home?.spotlight != null ||
        !state.home?.heroRow?.items.isNullOrEmpty() ||
        !state.home?.latestRow?.items.isNullOrEmpty() ||
        state.home?.rows.orEmpty().any { it.items.isNotEmpty() } ||
        state.turkishSeriesLatestRow != null ||
        !state.fallbackCatalog?.items.isNullOrEmpty()
