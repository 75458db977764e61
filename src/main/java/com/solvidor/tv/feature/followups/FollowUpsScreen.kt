/*
 * Shows a scrollable list of new episodes from series the viewer has already watched, built from
 * the state of a FollowUpsViewModel that wraps the given repository. The screen asks the view
 * model to refresh once on entry, and the refresh button asks again. It then picks one body from
 * the current state: loading placeholders, an error card, an empty card, or one card per episode.
 * Each episode card and its button pass the episode's slug to onOpenDetails. The poster inside
 * each card falls back to a drawn tile when the episode has no image URL.
 */
package com.solvidor.tv.feature.followups

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.LoadingPosterPlaceholder
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings

/**
 * The repository is only used to build the view model, and navigation is left to the two
 * callbacks. Because viewModel() keeps the instance across recompositions, later changes to the
 * repository argument do not reach an existing view model.
 */
@Composable
fun FollowUpsScreen(repository: CatalogRepository, onBack: () -> Unit, onOpenDetails: (String) -> Unit) {
    val strings = rememberAppStrings()
    // The factory lambda runs only when no FollowUpsViewModel exists yet for the current owner, so
    // a single instance backs the screen while that owner lives.
    val viewModel: FollowUpsViewModel = viewModel(
        factory = SimpleViewModelFactory { FollowUpsViewModel(repository) }
    )
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background show up when the screen becomes visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // A null response and a response with null items both give an empty list, so the branches
    // below only need to check isEmpty().
    val episodes = state.response?.items.orEmpty()

    // Keyed on Unit, this effect runs when the screen first enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) { viewModel.refresh() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        item {
            AppScreenHeader(
                title = "متابعاتي",
                subtitle = "حلقات جديدة من المسلسلات التي شاهدت منها سابقاً.",
                kicker = strings.seriesFilterLabel,
                primaryActionLabel = "رجوع",
                onPrimaryAction = onBack
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // A null response or a null count both count as 0 and show the prompt to start
                // watching. Any count above zero is put into the subtitle, for example 3 followed
                // series.
                SectionTitle(
                    title = "الجديد لك",
                    subtitle = if ((state.response?.followedSeriesCount ?: 0) > 0) {
                        "نتابع ${state.response?.followedSeriesCount ?: 0} مسلسل بناءً على مشاهدتك."
                    } else {
                        "ابدأ بمشاهدة حلقة من أي مسلسل وسنرتب الجديد هنا."
                    },
                    modifier = Modifier.weight(1f)
                )
                // The button is disabled while loading and shows a 16 dp spinner in place of the
                // icon. This keeps a second refresh from starting until the current one ends.
                OutlinedButton(onClick = viewModel::refresh, enabled = !state.loading) {
                    if (state.loading) {
                        CircularProgressIndicator(modifier = Modifier.padding(end = 6.dp).width(16.dp).height(16.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.padding(end = 6.dp))
                    }
                    Text("تحديث")
                }
            }
        }

        when {
            // Branch order matters: loading and error only replace the list when there are no
            // episodes. With episodes already shown, a refresh keeps them on screen and only the
            // button spinner shows progress.
            state.loading && episodes.isEmpty() -> {
                // Four fixed rows stand in for cards during the first load.
                items((0 until 4).toList()) {
                    LoadingPosterPlaceholder(Modifier.fillMaxWidth())
                }
            }

            // This branch appears only when nothing has loaded. An error with episodes present
            // falls through to the list, and the error text is not shown.
            state.error != null && episodes.isEmpty() -> {
                item {
                    ScreenStateCard(
                        title = "تعذر تحميل المتابعات",
                        message = state.error ?: "حدث خطأ غير متوقع.",
                        actionLabel = "إعادة المحاولة",
                        onAction = viewModel::refresh
                    )
                }
            }

            // Reached once loading has finished with no error but no items. Its action calls
            // onBack instead of refreshing.
            episodes.isEmpty() -> {
                item {
                    ScreenStateCard(
                        title = "لا توجد حلقات جديدة الآن",
                        message = "عندما تشاهد حلقة من مسلسل، ستظهر هنا الحلقات الجديدة غير المشاهدة من نفس المسلسل.",
                        actionLabel = strings.seriesFilterLabel,
                        onAction = onBack
                    )
                }
            }

            else -> {
                // Items are keyed by id so rows keep their state when the list changes. LazyColumn
                // throws if two episodes share an id.
                items(episodes, key = { it.id }) { episode ->
                    FollowUpEpisodeCard(episode, onOpenDetails)
                }
            }
        }
    }
}

/**
 * Both the whole card and its button open details with the slug, not the id that keys the list
 * row.
 */
@Composable
private fun FollowUpEpisodeCard(episode: ContentCardDto, onOpenDetails: (String) -> Unit) {
    // The container uses surfaceVariant at 62% opacity, so the screen background shows through the
    // card.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onOpenDetails(episode.slug) },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)),
        shape = RoundedCornerShape(24.dp)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            EpisodePoster(episode)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Pill(text = "جديد")
                    // The episode-number pill appears only when episodeNumber is set. Every card
                    // carries the "new" pill.
                    episode.episodeNumber?.let { number ->
                        Pill(text = "حلقة $number")
                    }
                }
                Text(
                    text = episode.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = episode.series?.title ?: "مسلسل تتابعه",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Falls back in order: description if it is not blank, then subtitle if it is not
                // blank, then a fixed sentence. For example, description "  " with subtitle "S2"
                // shows "S2".
                Text(
                    text = episode.description?.takeIf { it.isNotBlank() }
                        ?: episode.subtitle?.takeIf { it.isNotBlank() }
                        ?: "حلقة جديدة جاهزة للمشاهدة.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The button's content comes from FollowUpsScreenComposables.watchButtonContent,
                // and its click does the same as tapping the card.
                Button(onClick = { onOpenDetails(episode.slug) }, content = FollowUpsScreenComposables.watchButtonContent)
            }
        }
    }
}

@Composable
private fun EpisodePoster(episode: ContentCardDto) {
    // The banner is used only when there is no poster. If both are null, the drawn tile below
    // appears instead.
    val posterUrl = episode.posterUrl ?: episode.bannerUrl
    val shape = RoundedCornerShape(18.dp)
    // Clipping comes before background so the surface fill and the image follow the 18 dp rounded
    // corners. In reverse order, the fill would paint square corners.
    Box(
        modifier = Modifier
            .width(92.dp)
            .height(132.dp)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Crop scales the image to fill the 92×132 dp box and trims whatever overflows, so images
        // of any aspect ratio give the same card height.
        if (posterUrl != null) {
            AsyncImage(
                model = posterUrl,
                contentDescription = episode.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.surfaceVariant,
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
                                MaterialTheme.colorScheme.background
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Shows the episode number when there is one, for example 7 gives "7", and
                // otherwise the literal "TV".
                Text(
                    text = episode.episodeNumber?.toString() ?: "TV",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
