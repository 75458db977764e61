package com.solvidor.tv.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solvidor.tv.core.model.ContentCardDto

/**
 * Portrait card: the poster (the banner when there is none), the type badge and the title. A tap
 * hands the item to onOpenDetails, which callers that pass onClick get as the same function.
 */
@Composable
fun PosterCard(
    item: ContentCardDto,
    strings: AppStrings,
    onClick: (ContentCardDto) -> Unit = {},
    modifier: Modifier = Modifier,
    onOpenDetails: (ContentCardDto) -> Unit = onClick,
) {
    ContentCardFrame(
        item, { onOpenDetails(item) }, modifier, 2f / 3f, item.posterUrl ?: item.bannerUrl, typeBadge(item.type, strings),
    ) {
        Text(
            text = item.title,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Wide card of an episode: the banner (the poster when there is none), the badge with the episode
 * number, the title and the series title.
 */
@Composable
fun EpisodeCard(
    item: ContentCardDto,
    strings: AppStrings,
    onClick: (ContentCardDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    ContentCardFrame(
        item, { onClick(item) }, modifier, 16f / 9f, item.bannerUrl ?: item.posterUrl,
        listOfNotNull(typeBadge(item.type, strings), item.episodeNumber).joinToString(" "),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            item.series?.title?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * The frame that poster and episode cards share: the picture at the given ratio with the badge in
 * its corner, then the card's own content below it.
 */
@Composable
private fun ContentCardFrame(
    item: ContentCardDto,
    onClick: () -> Unit,
    modifier: Modifier,
    aspectRatio: Float,
    imageUrl: String?,
    badge: String,
    content: @Composable () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f),
            contentColor = MaterialTheme.colorScheme.onSurface
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
        ) {
            ContentImage(url = imageUrl, title = item.title)
            Pill(
                text = badge,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(10.dp)
            )
        }
        content()
    }
}

/**
 * Poster card for a grid that opens the item by its slug.
 */
@Composable
fun ContentCard(
    item: ContentCardDto,
    onOpenDetails: (String) -> Unit,
) {
    PosterCard(item = item, strings = rememberAppStrings(), onClick = { onOpenDetails(it.slug) })
}

/**
 * Full-width banner of one featured item: the kicker, the title, the description when there is one,
 * and a details button. A tap on the banner or the button opens the item by its slug.
 */
@Composable
fun HeroBanner(
    item: ContentCardDto,
    strings: AppStrings,
    onOpenDetails: (String) -> Unit,
    kicker: String,
) {
    Card(
        onClick = { onOpenDetails(item.slug) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
        ) {
            ContentImage(url = item.bannerUrl ?: item.posterUrl, title = item.title)
            // Darkens the lower part of the image so the text stays readable.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(Color.Transparent, MaterialTheme.colorScheme.background.copy(alpha = 0.92f))
                        )
                    )
            )
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Pill(text = kicker, active = true)
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                item.description?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.78f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Button(onClick = { onOpenDetails(item.slug) }) {
                    Text(strings.details)
                }
            }
        }
    }
}

/**
 * The image fills its box over a dark gradient, which stays visible while the image loads or when
 * there is no URL.
 */
@Composable
private fun ContentImage(url: String?, title: String) {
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
            )
    ) {
        AsyncImage(
            model = url,
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

private fun typeBadge(type: String, strings: AppStrings): String = when (type) {
    "movie" -> strings.movieBadge
    "series" -> strings.seriesBadge
    "episode" -> strings.episodeBadge
    else -> strings.videoBadge
}
