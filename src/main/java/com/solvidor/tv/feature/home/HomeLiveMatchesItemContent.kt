/*
 * Builds the live match cards in the home screen's lazy row. HomeLiveMatchesItemContent returns
 * the item lambda, which draws a clickable rounded surface for the match at the index.
 * HomeLiveMatchesCardBody turns the match into a title, a subtitle and a soccer icon and invokes
 * HomeLiveMatchCardContent directly with the current composer. The card reads its badge and action
 * labels from LocalHomeLiveSportsCopy, so the screen has to provide that local above the row or
 * the local's default copy is used.
 */
package com.solvidor.tv.feature.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.solvidor.tv.core.ui.runComposable

/**
 * item is the title, the subtitle and the icon; title and subtitle are each clipped to one line
 * with an ellipsis.
 */
internal class HomeLiveMatchCardContent(
    private val item: Triple<String, String, ImageVector>,
) : Function2<Composer?, Int, Unit> {
    /**
     * Draws a gradient box with three overlays pinned to its corners: a pill badge top-left, the
     * icon top-right and a right-aligned text column bottom-right.
     */
    public override operator fun invoke(composer: Composer?, changed: Int): Unit = runComposable(composer, changed) {
        // Read once per composition; the badge and the action chip both take their text from this
        // value.
        val copy = LocalHomeLiveSportsCopy.current
        // Padding comes after background in the chain, so the gradient fills the whole card and
        // only the overlays are inset by 14.dp.
        Box(
          modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(Color(0xFF101A2C), Color(0xFF141B2A),
                    Color(0xFF211A11))))
            .padding(14.dp),
        ) {
            // A 999.dp corner radius is more than half the badge's height, so the badge renders as
            // a fully rounded pill.
            Surface(
              modifier = Modifier
                .align(Alignment.TopStart),
              shape = RoundedCornerShape(999.dp),
              color = Color(0xFFE11D48),
              contentColor = Color.White,
            ) {
                Text(
                  text = copy.badge,
                  modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                  style = MaterialTheme.typography.labelSmall,
                  fontWeight = FontWeight.Bold,
                )
            }
            Icon(
              imageVector = item.third,
              contentDescription = null,
              modifier = Modifier
                .align(Alignment.TopEnd)
                .size(30.dp),
              tint = HomeGold,
            )
            Column(
              modifier = Modifier
                .align(Alignment.BottomEnd),
              horizontalAlignment = Alignment.End,
              verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                  text = item.first,
                  style = MaterialTheme.typography.titleMedium,
                  color = Color.White,
                  fontWeight = FontWeight.Bold,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
                Text(
                  text = item.second,
                  style = MaterialTheme.typography.bodySmall,
                  color = HomeTextMuted,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
                // The chip is only a label; clicks are handled by the outer surface in
                // HomeLiveMatchesItemContent.
                Surface(
                  shape = RoundedCornerShape(10.dp),
                  color = HomeGold,
                  contentColor = Color(0xFF151005),
                ) {
                    Text(
                      text = copy.action,
                      modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                      style = MaterialTheme.typography.labelMedium,
                      fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * index must be below items.size, or items[index] throws. Every card calls the same
 * onOpenLiveSports with no argument, so a click does not tell which match was chosen.
 */
@Suppress("FunctionName")
internal fun HomeLiveMatchesItemContent(
    items: List<Triple<Int, String, String?>>,
    onOpenLiveSports: () -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val match = items[index]
    Surface(
        modifier =
            Modifier
                .width(220.dp)
                .height(116.dp)
                .clickable(onClick = onOpenLiveSports),
        shape = RoundedCornerShape(20.dp),
        color = HomePanelAlt.copy(alpha = 0.92f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)),
    ) {
        // Only the second and third fields reach the card, and a null subtitle becomes an empty
        // string through orEmpty.
        HomeLiveMatchesCardBody(
            match = match,
        )
    }
}

/**
 * The badge and action texts of the live sports card that the screen shows.
 */
internal val LocalHomeLiveSportsCopy = staticCompositionLocalOf { HomeLiveSportsCopy("", "", "", "") }

/**
 * match holds the card's position, title and subtitle.
 */
@Composable
private fun HomeLiveMatchesCardBody(match: Triple<Int, String, String?>) =
    HomeLiveMatchCardContent(Triple(match.second, match.third.orEmpty(), Icons.Rounded.SportsSoccer))(currentComposer, 0)
