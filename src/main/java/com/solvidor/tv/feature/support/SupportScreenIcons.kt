/*
 * Holds three composable lambdas, each drawing one Material outlined icon with no content
 * description, so callers can pass them straight into slots that take a composable icon.
 */
package com.solvidor.tv.feature.support

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icons of the support screen.
 */
internal object SupportScreenIcons {

    val arrowBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
    }

    /**
     * Fixed at 18dp, unlike the other two, which keep the Icon default size.
     */
    val helpOutlineIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Outlined.HelpOutline,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Tinted with the theme's error color, while the other two keep the default tint from the
     * surrounding content.
     */
    val stopIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Stop,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
