/*
 * Runs the catalog search screen: a text field whose input is debounced before it reaches
 * SearchViewModel, over a lazy grid of hints, suggestions and results built from the ViewModel's
 * uiState. The screen owns the query text, the last query sent and a typing flag, and the debounce
 * effect, the keyboard search action and the suggestion chips each write them the same way before
 * calling search. The top-level parseSearchIntent turns a raw query into a SearchIntent by
 * normalizing Arabic spelling, finding an episode number and a content type, and dropping type
 * words.
 */
package com.solvidor.tv.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.TaxonomyItemDto
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.ContentCard
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.TaxonomyChips
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Queries shorter than this after trimming are never sent by the debounce or refresh paths, so a
 * single character only shows a hint.
 */
private const val MIN_SEARCH_QUERY_LENGTH = 2
private const val SEARCH_DEBOUNCE_MS = 1_200L
/**
 * The typing indicator waits this long, so a query typed within 250 ms never shows it; the
 * remaining 950 ms of the 1,200 ms debounce happen after it appears.
 */
private const val TYPING_INDICATOR_APPEAR_DELAY_MS = 250L

@Composable
fun SearchScreen(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    refreshKeys: Set<String> = emptySet(),
    onBack: (() -> Unit)? = null,
) {
    val strings = rememberAppStrings()
    // The factory only runs when no SearchViewModel already exists for this owner, so the
    // repository passed on a later composition is not used by an existing instance.
    val viewModel: SearchViewModel = viewModel(factory = SimpleViewModelFactory { SearchViewModel(repository) })
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var query by rememberSaveable { mutableStateOf("") }
    var lastCommittedQuery by rememberSaveable { mutableStateOf("") }
    // Plain remember, not saveable, so after recreation the typing indicator starts hidden while
    // the query and last sent query are restored.
    var isTypingPending by remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val suggestions = rememberSuggestions(state.bootstrap)

    // Keep the previous search results visible during typing. After the user pauses
    // for ~1.2 seconds, the new query is sent to the search ViewModel.
    LaunchedEffect(query) {
        // Each change to query cancels this coroutine and starts a new one, so the delays below
        // are a debounce: only a query left unchanged for 1,200 ms reaches search.
        val normalized = query.trim()
        when {
            // Clearing the field sends an empty search at once, with no delay, and forgets the
            // last sent query so retyping it sends it again.
            normalized.isEmpty() -> {
                lastCommittedQuery = ""
                isTypingPending = false
                viewModel.search("")
            }

            normalized.length < MIN_SEARCH_QUERY_LENGTH -> {
                isTypingPending = false
            }

            // A query equal to the last one sent, for example after the keyboard search action or
            // a suggestion tap, is not sent twice.
            normalized == lastCommittedQuery -> {
                isTypingPending = false
            }

            else -> {
                delay(TYPING_INDICATOR_APPEAR_DELAY_MS)
                isTypingPending = true
                delay(SEARCH_DEBOUNCE_MS - TYPING_INDICATOR_APPEAR_DELAY_MS)
                // Reads the current state again after both delays and re-checks the length and the
                // last sent query before sending.
                val committed = query.trim()
                if (committed.length >= MIN_SEARCH_QUERY_LENGTH && committed != lastCommittedQuery) {
                    lastCommittedQuery = committed
                    isTypingPending = false
                    viewModel.search(committed)
                } else {
                    isTypingPending = false
                }
            }
        }
    }

    // Re-run the current query whenever refreshKeys changes.
    LaunchedEffect(refreshKeys) {
        // Also runs on first composition, so a restored query of two or more characters is
        // searched again immediately.
        val normalized = query.trim()
        if (normalized.length >= MIN_SEARCH_QUERY_LENGTH) {
            viewModel.search(normalized)
        }
    }

    // Header, text field, banners, cards and section titles span every column via maxLineSpan;
    // only loading cells and result cards fill single adaptive cells at least 148 dp wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(148.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            AppScreenHeader(
                title = strings.search,
                subtitle = strings.searchEmptyBody,
                badge = strings.search,
                onBack = onBack
            )
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(strings.searchPlaceholder) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        val normalized = query.trim()
                        query = normalized
                        lastCommittedQuery = normalized
                        isTypingPending = false
                        keyboardController?.hide()
                        viewModel.search(normalized)
                    }
                ),
                shape = RoundedCornerShape(22.dp),
            )
        }
        // A one-character query gets the short-query hint; otherwise the waiting banner shows only
        // while a send is pending and no request is loading.
        if (query.trim().isNotEmpty() && query.trim().length < MIN_SEARCH_QUERY_LENGTH) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                SearchHintBanner(
                    title = strings.searchSmart,
                    body = strings.searchWaitingHint
                )
            }
        } else if (isTypingPending && !state.loading) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                SearchHintBanner(
                    title = strings.searchSmart,
                    body = strings.searchWaiting
                )
            }
        }
        // Suggestions appear only for a blank query here; for a non-blank query they reappear
        // below only when a finished search has no items and no error.
        if (query.isBlank()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                SearchSuggestionsCard(
                    title = strings.searchEmptyTitle,
                    body = strings.searchEmptyBody,
                    suggestions = suggestions,
                    onSuggestion = { suggestion ->
                        val normalized = suggestion.name.trim()
                        query = normalized
                        lastCommittedQuery = normalized
                        isTypingPending = false
                        keyboardController?.hide()
                        viewModel.search(normalized)
                    },
                )
            }
        }
        // The intent label comes from the ViewModel state and shows whenever it is non-blank,
        // independent of the query field.
        state.activeIntentLabel?.takeIf(String::isNotBlank)?.let { intentLabel ->
            item(span = { GridItemSpan(maxLineSpan) }) {
                SearchHintBanner(
                    title = strings.searchSmart,
                    body = intentLabel
                )
            }
        }
        // While the query has text, a loading state shows six placeholder cells; an error shows a
        // retry card that searches again with the untrimmed query.
        if (query.isNotBlank()) {
            if (state.loading) {
                items(6, itemContent = SearchScreenComposables.loadingPosterCell)
            } else if (state.error != null) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ScreenStateCard(
                        title = strings.noSearchResultsTitle,
                        body = state.error ?: strings.loadDataError,
                        actionLabel = strings.retry,
                        onAction = { viewModel.search(query) }
                    )
                }
            } else {
                val items = state.page?.items.orEmpty()
                if (items.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { SectionTitle(strings.searchResultsSummary) }
                    // Lazy grid keys must be unique, so the result items must not share an id.
                    items(items, key = { it.id }) { item -> ContentCard(item = item, onOpenDetails = onOpenDetails) }
                } else {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        SearchSuggestionsCard(
                            title = strings.noSearchResultsTitle,
                            body = strings.noSearchResultsBody,
                            suggestions = suggestions,
                            onSuggestion = { suggestion ->
                                val normalized = suggestion.name.trim()
                                query = normalized
                                lastCommittedQuery = normalized
                                isTypingPending = false
                                keyboardController?.hide()
                                viewModel.search(normalized)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Titled two-line card used for the short-query, waiting and intent messages.
 */
@Composable
private fun SearchHintBanner(
    title: String,
    body: String,
) {
    Card(
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.58f)
        )
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = body,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.82f),
            )
        }
    }
}

@Composable
private fun SearchSuggestionsCard(
    title: String,
    body: String,
    suggestions: List<TaxonomyItemDto>,
    onSuggestion: (TaxonomyItemDto) -> Unit,
) {
    // Wraps ScreenStateCard and fills its content slot with a fixed heading above selectable
    // chips; selecting a chip hands that TaxonomyItemDto to onSuggestion.
    ScreenStateCard(
        title = title,
        body = body,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(
                text = "تلميحات سريعة",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            TaxonomyChips(
                items = suggestions,
                onSelect = onSuggestion,
            )
        }
    }
}

/**
 * Builds the chip list on every call from eight fixed terms plus up to three section names and
 * three genre names from the bootstrap data, or only the fixed terms when it is null.
 */
@Composable
private fun rememberSuggestions(bootstrapCache: BootstrapResponse?): List<TaxonomyItemDto> {
    val baseSuggestions = listOf(
        "الأفلام",
        "المسلسلات",
        "مسلسلات تركية",
        "أكشن",
        "رومانسية",
        "الحلقة 1",
        "المؤسس أورهان الحلقة 3",
        "فيلم أكشن",
    )
    val bootstrapSuggestions = buildList {
        bootstrapCache?.sections?.take(3)?.forEach { add(it.name) }
        bootstrapCache?.genres?.take(3)?.forEach { add(it.name) }
    }
    // Trimming, dropping blanks, one-character names and the exclusion set, then distinct keeps
    // first occurrences before the cap. The eight fixed terms are distinct and all pass, so with
    // six new bootstrap names only the first two survive the limit of ten. Each chip gets id -1,
    // -2 and so on by position, and its slug equals its name.
    return (baseSuggestions + bootstrapSuggestions)
        .map { it.trim() }
        .filter { it.isNotBlank() && it.length > 1 && it.lowercase(Locale.ROOT) !in setOf("all", "any", "الكل") }
        .distinct()
        .take(10)
        .mapIndexed { index, name ->
            TaxonomyItemDto(id = -(index + 1), name = name, slug = name)
        }
}

/**
 * Detection runs on the normalized query, while the cleaned query is built from the original text,
 * so kept words keep their original spelling.
 */
internal fun parseSearchIntent(query: String): SearchIntent {
    val normalized = normalizeArabicQuery(query)
    val movieTerms = listOf("فيلم", "فلم", "افلام", "الأفلام", "movie", "movies")
    val seriesTerms = listOf("مسلسل", "مسلسلات", "المسلسلات", "series", "show", "shows")
    val episodeTerms = listOf("حلقة", "الحلقة", "episodes", "episode", "ep")

    // Matched against the normalized query, where "ة" has already become "ه". The Latin words must
    // not follow a letter, so "deep 2" holds no episode number.
    val episodeNumberMatch = Regex("(?:الحلقه|الحلقه|حلقه|(?<![a-z])(?:episode|ep))\\s*(\\d+)")
        .find(normalized)
    // A digit run too large for Int gives null here, so such a query falls through to the
    // type-word checks; "ep12" and "ep 12" both yield 12.
    val detectedEpisodeNumber = episodeNumberMatch?.groupValues?.getOrNull(1)?.toIntOrNull()

    // The order sets priority: episode beats movie beats series, so "مسلسل الحلقة 3" is an
    // episode. Type words match whole words only, so "ep" inside "keeper" is no type word.
    val words = normalized.split(" ")
    val detectedType = when {
        detectedEpisodeNumber != null -> "episode"
        episodeTerms.any { normalizeArabicQuery(it) in words } -> "episode"
        movieTerms.any { normalizeArabicQuery(it) in words } -> "movie"
        seriesTerms.any { normalizeArabicQuery(it) in words } -> "series"
        else -> null
    }

    // Type words are dropped, e.g. "المؤسس أورهان الحلقة 3" becomes "المؤسس أورهان 3". A query
    // made only of type words, such as "مسلسلات", cleans to blank and browses that type.
    val cleanedQuery = cleanSearchQueryForApi(
        original = query,
        removableTerms = movieTerms + seriesTerms + episodeTerms,
    )

    // Type stays null when no type word or episode number is found, and then the label is null
    // too.
    val label = when (detectedType) {
        "movie" -> "تم فهم البحث كطلب أقرب إلى الأفلام، وسيتم عرض النتائج السينمائية أولًا."
        "series" -> "تم فهم البحث كطلب أقرب إلى المسلسلات، مع التركيز على صفحات المسلسلات أولًا."
        "episode" -> if (detectedEpisodeNumber != null) {
            "تم التقاط رقم الحلقة $detectedEpisodeNumber وسيتم التركيز على نتائج الحلقات المطابقة أولًا."
        } else {
            "تم فهم البحث كطلب أقرب إلى الحلقات، وسيتم التركيز على نتائج الحلقات أولًا."
        }

        else -> null
    }

    // Positional arguments: the trimmed original query, the cleaned query, the detected type, the
    // label and the episode number.
    return SearchIntent(
        query.trim(),
        cleanedQuery,
        detectedType,
        label,
        detectedEpisodeNumber,
    )
}

/**
 * Folds the alef variants to bare alef, final ya and ta marbuta to ya and ha, and the hamza
 * carriers to their bare letters, so "الأفلام" and "الافلام" compare equal. Any character that is
 * not a letter, digit or whitespace becomes a space, and runs of whitespace collapse to one.
 */
private fun normalizeArabicQuery(value: String): String {
    return value
        .lowercase(Locale.ROOT)
        .replace(Regex("[أإآٱ]"), "ا")
        .replace("ى", "ي")
        .replace("ة", "ه")
        .replace("ؤ", "و")
        .replace("ئ", "ي")
        .replace(Regex("[^\\p{L}\\p{N}\\s]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}

private fun cleanSearchQueryForApi(
    original: String,
    removableTerms: List<String>,
): String {
    // Removable terms are compared in normalized form and each token is normalized before the
    // check, so spelling variants of a type word are removed as well.
    val normalizedRemovable = removableTerms.map { normalizeArabicQuery(it) }.filter { it.isNotBlank() }.toSet()
    // Tokens are only lowercased and stripped of punctuation, so for example "فيلم أكشن!" becomes
    // "أكشن". A blank input splits to one empty token, which the filter drops, giving an empty
    // string.
    return original
        .lowercase(Locale.ROOT)
        .replace(Regex("[^\\p{L}\\p{N}\\s]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
        .split(Regex("\\s+"))
        .filter { token ->
            token.isNotBlank() && normalizeArabicQuery(token) !in normalizedRemovable
        }
        .joinToString(" ")
        .trim()
}
