/*
 * Shows the user's saved favorites as a scrolling list that can be narrowed by content type, and
 * lets each entry be opened or removed. FavoritesScreen reads the favorites flow from
 * FavoritesStore and builds the type tabs with buildFavoriteTabs. It keeps the chosen tab type in
 * saveable state and filters the list by it before drawing a FavoriteCard for each item. A card
 * passes its slug to onOpenDetails when tapped and calls FavoritesStore.remove with its id from
 * the trailing button. The next emission of the flow then recomposes the screen with new tabs and
 * counts; the type "all" is a reserved tab value that matches every item.
 */
package com.solvidor.tv.feature.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.solvidor.tv.core.preferences.FavoriteItemDto
import com.solvidor.tv.core.preferences.FavoritesStore
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.rememberAppStrings

@Composable
fun FavoritesScreen(
    favoritesStore: FavoritesStore,
    onOpenDetails: (String) -> Unit,
    onBack: (() -> Unit)? = null
) {
    rememberAppStrings()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so
    // removals made through the store appear here once the flow emits the updated list.
    val favorites by favoritesStore.favorites.collectAsStateWithLifecycle()
    // Tabs are rebuilt from the current list on every recomposition, so their counts follow what
    // the store last emitted.
    val tabs = buildFavoriteTabs(favorites)
    // rememberSaveable keeps the selected type across configuration changes; "all" is the default,
    // and buildFavoriteTabs always includes an "all" tab, so that value is always present in tabs.
    var selectedType by rememberSaveable { mutableStateOf("all") }

    // Fall back to all favorites when the selected type no longer has any tab
    if (tabs.none { it.type == selectedType }) {
        // selectedType is read again just below, so the filter in this same pass already uses the
        // reset value. For example, removing the last series while the series tab is selected
        // drops that tab and shows all favorites again.
        selectedType = "all"
    }

    // Example: with selectedType "movie" and favorites of types movie, episode and movie, the two
    // movies pass; with "all", every item passes.
    val filteredFavorites = favorites.filter { favorite -> selectedType == "all" || favorite.type == selectedType }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        item {
            AppScreenHeader(
                title = "مفضلتي",
                subtitle = "كل الأفلام والمسلسلات والحلقات التي حفظتها للمشاهدة لاحقاً.",
                eyebrow = "المفضلة",
                onBack = onBack
            )
        }

        // The chip row is emitted only when something is saved, so an empty store shows just the
        // header and the no-favorites card.
        if (favorites.isNotEmpty()) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Chips are keyed by type, so a chip keeps its identity while its count
                    // changes.
                    items(tabs, key = { tab -> tab.type }) { tab ->
                        AssistChip(
                            onClick = { selectedType = tab.type },
                            label = {
                                Text("${tab.label} (${tab.count})")
                            },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (selectedType == tab.type) {
                                    // The selected chip is filled with the primary color and the
                                    // others with surface, and the label below uses the matching
                                    // on-color.
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.surface
                                },
                                labelColor = if (selectedType == tab.type) {
                                    MaterialTheme.colorScheme.onPrimary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            )
                        )
                    }
                }
            }
        }

        // Exactly one of three states is drawn: nothing saved, a selected type with no matching
        // items, or the filtered list.
        if (favorites.isEmpty()) {
            item(content = FavoritesScreenComposables.noFavoritesCard)
        } else if (filteredFavorites.isEmpty()) {
            item(content = FavoritesScreenComposables.emptyTabCard)
        } else {
            // Keys are item ids, and a lazy list needs each key to be unique.
            items(filteredFavorites, key = { it.id }) { item ->
                FavoriteCard(
                    favorite = item,
                    onClick = { onOpenDetails(item.slug) },
                    onActionClick = { favoritesStore.remove(item.id) }
                )
            }
        }
    }
}

/**
 * Returns the "all" tab first with the total count, then one tab for each distinct type with its
 * count, ordered movie, series, episode and then any other type. sortedBy is stable, so other
 * types keep the order in which they first appear in the list. Example: the types episode, movie,
 * standalone_video and movie give all (4), movie (2), episode (1) and standalone_video (1). An
 * empty list yields only the "all" tab with count 0.
 */
private fun buildFavoriteTabs(favorites: List<FavoriteItemDto>): List<FavoriteTab> {
    val grouped = favorites.groupBy { it.type }
    return listOf(FavoriteTab(type = "all", label = "الكل", count = favorites.size)) +
        grouped.map { (type, items) ->
            FavoriteTab(type = type, label = favoriteTypePluralLabel(type), count = items.size)
        }.sortedBy { tab ->
            when (tab.type) {
                "movie" -> 0
                "series" -> 1
                "episode" -> 2
                else -> 3
            }
        }
}

/**
 * Singular label for each card's type pill; any type not listed gets one shared fallback label.
 */
private fun favoriteTypeLabel(type: String): String {
    return when (type) {
        "episode" -> "حلقة"
        "series" -> "مسلسل"
        "movie" -> "فيلم"
        "standalone_video" -> "برنامج"
        else -> "محتوى"
    }
}

/**
 * Plural labels used for the tabs. Unknown types share one fallback label, but each still gets its
 * own tab, because tabs are grouped by the raw type string.
 */
private fun favoriteTypePluralLabel(type: String): String {
    return when (type) {
        "episode" -> "الحلقات"
        "series" -> "المسلسلات"
        "movie" -> "الأفلام"
        "standalone_video" -> "البرامج"
        else -> "محتوى آخر"
    }
}

@Composable
private fun FavoriteCard(
    favorite: FavoriteItemDto,
    onClick: () -> Unit,
    onActionClick: () -> Unit
) {
    // The whole card opens details when clicked, while the trailing IconButton handles removal
    // separately.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)
        )
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                // aspectRatio(0.72f) is width over height, so the 82 dp wide poster area is about
                // 114 dp tall (82 / 0.72 ≈ 113.9).
                Box(
                    modifier = Modifier
                        .width(82.dp)
                        .aspectRatio(0.72f)
                ) {
                    // The banner is used only when posterUrl is null. A non-null but blank
                    // posterUrl skips the banner and leads to the placeholder below.
                    val imageUrl = favorite.posterUrl ?: favorite.bannerUrl
                    if (!imageUrl.isNullOrBlank()) {
                        // Crop fills the poster box and trims whatever part of the image does not
                        // fit the 0.72 ratio.
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = favorite.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Gradient placeholder with a decorative icon, shown when neither URL
                        // gives a usable image.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                                        colors = listOf(
                                            MaterialTheme.colorScheme.surface,
                                            MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                                        )
                                    )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(imageVector = Icons.Outlined.AutoAwesome, contentDescription = null)
                        }
                    }
                }
            }

            // weight(1f) gives the text column all the width left after the poster and the button.
            // Long titles are then ellipsized instead of pushing the delete button off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Pill(text = favoriteTypeLabel(favorite.type), active = true)
                    // The section pill appears only when the section name is non-blank.
                    favorite.sectionName?.takeIf { it.isNotBlank() }?.let {
                        Pill(text = it)
                    }
                }
                Text(
                    text = favorite.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Shows the first usable value: a non-blank subtitle, else the production year,
                // else fixed fallback text. For example, an empty subtitle with year 2019 shows
                // "2019".
                Text(
                    text = favorite.subtitle?.takeIf { it.isNotBlank() }
                        ?: favorite.productionYear?.toString()
                        ?: "محفوظ في المفضلة",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Every card here is a saved favorite, so its action removes it and draws the delete icon.
            IconButton(onClick = onActionClick, content = FavoritesScreenComposables.deleteIcon)
        }
    }
}
