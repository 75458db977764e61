/*
 * Supplies a shared content lambda for the follow-ups screen's play button, drawing a play icon
 * with 6dp of end padding before a fixed text label.
 */
package com.solvidor.tv.feature.followups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The lambda is a RowScope extension so it can be passed directly as a row-based content slot; the
 * icon's null description leaves the label as the only announced text.
 */
object FollowUpsScreenComposables {
    // Content of the play button: a play icon followed by its label.
    val watchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.PlayArrow, contentDescription = null, modifier = Modifier.padding(end = 6.dp))
        Text("\u0645\u0634\u0627\u0647\u062f\u0629")
    }
}
