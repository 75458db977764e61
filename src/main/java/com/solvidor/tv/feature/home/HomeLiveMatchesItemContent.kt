package com.solvidor.tv.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * item holds the title first, the subtitle second and the corner icon third.
 */
internal class HomeLiveMatchesItemContent(
    private val item: Triple<String, String, ImageVector>,
) : Function2<Composer?, Int, Unit> {
    @Composable
    public override operator fun invoke(composer: Composer?, changed: Int): Unit {
        // Background comes before padding, so the gradient fills the whole box and only the
        // content is inset by 14dp.
        Box(
          modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(Color(4279245356L), Color(4279507754L),
                    Color(4280359441L))))
            .padding(14.dp),
        ) {
            // A 999dp radius is larger than half of any realistic height, so the corners fully
            // round into a pill.
            Surface(
              modifier = Modifier
                .align(Alignment.TopStart),
              shape = RoundedCornerShape(999.dp),
              color = Color(4292943176L),
              contentColor = Color.White,
            ) {
            }
            // The icon is decorative; with a null description, accessibility services skip it.
            Icon(
              imageVector = item.third,
              contentDescription = null,
              modifier = Modifier
                .align(Alignment.TopEnd)
                .size(30.dp),
              tint = HomeGold,
            )
            // Text is stacked from the bottom-right corner and right-aligned, with 4dp between
            // entries.
            Column(
              modifier = Modifier
                .align(Alignment.BottomEnd),
              horizontalAlignment = Alignment.End,
              verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A long title is cut to one line with an ellipsis.
                Text(
                  text = item.first,
                  style = MaterialTheme.typography.titleMedium,
                  color = Color.White,
                  fontWeight = FontWeight.Bold,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
                // A long subtitle is cut to one line with an ellipsis.
                Text(
                  text = item.second,
                  style = MaterialTheme.typography.bodySmall,
                  color = HomeTextMuted,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
                Surface(
                  shape = RoundedCornerShape(10.dp),
                  color = HomeGold,
                  contentColor = Color(4279570437L),
                ) {
                }
            }
        }
    }
}
