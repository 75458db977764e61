package com.solvidor.tv.feature.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * A bottom sheet's drag handle. Padding comes before size, so the 14 dp gap lies outside the 54x5
 * bar; clipping before background rounds the fill.
 */
internal object BrowseSheetDragHandle {
    // Small rounded bar, 54x5 dp, in a faint onSurface tint.
    internal val content: @Composable () -> Unit =
        {
            Box(
                Modifier.padding(top = 14.dp)
                    .size(width = 54.dp, height = 5.dp)
                    .clip(CircleShape)
                    .background(
                        MaterialTheme.colorScheme.onSurface
                            .copy(alpha = 0.14f)
                    ),
            )
        }
}
