package com.solvidor.tv.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Poster-shaped block that stands for one card while content loads.
 */
@Composable
fun SkeletonPlaceholder() {
    PlaceholderBlock(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2f / 3f),
        shape = RoundedCornerShape(22.dp)
    )
}

/**
 * Stands for one poster card while content loads: the poster block and a title line.
 */
@Composable
fun LoadingPosterPlaceholder(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        SkeletonPlaceholder()
        PlaceholderBlock(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(14.dp),
            shape = RoundedCornerShape(7.dp)
        )
    }
}

/**
 * Stands for one card of a grid while content loads, across the cell's full width.
 */
@Composable
fun LoadingCardPlaceholder() {
    LoadingPosterPlaceholder(Modifier.fillMaxWidth())
}

/**
 * Stands for the hero banner while content loads.
 */
@Composable
fun LoadingHeroPlaceholder() {
    PlaceholderBlock(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp),
        shape = RoundedCornerShape(28.dp)
    )
}

@Composable
private fun PlaceholderBlock(modifier: Modifier, shape: Shape) {
    Box(
        modifier = modifier.background(
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f),
            shape = shape
        )
    )
}
