package com.solvidor.tv.feature.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Builds the per-index content lambda for a lazy row of match cards, and index must lie within
 * items. Every card runs the same onOpenLiveSports, so a click never says which match was picked.
 */
@Suppress("FunctionName")
private fun HomeLiveMatchesItemContent(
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
        HomeLiveMatchesCardBody(
            match = match,
        )
    }
}
