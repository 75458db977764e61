/*
 * Supplies a fixed dark Material 3 color scheme and a theme composable that applies it to its
 * content. Any composable inside SolviDorTvTheme that reads MaterialTheme.colorScheme gets these
 * colors.
 */
package com.solvidor.tv.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each color is ARGB hex with a 0xFF alpha, so every one is fully opaque.
 */
private val CinematicDarkScheme = darkColorScheme(
    primary = Color(0xFFE2B46A),
    onPrimary = Color(0xFF17120B),
    secondary = Color(0xFF7CC9FF),
    onSecondary = Color(0xFF08131D),
    tertiary = Color(0xFFA38BFF),
    background = Color(0xFF070B14),
    onBackground = Color(0xFFF4F6FB),
    surface = Color(0xFF0F1626),
    onSurface = Color(0xFFF0F3F9),
    surfaceVariant = Color(0xFF172238),
    outline = Color(0xFF41506A),
)

@Composable
fun SolviDorTvTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = CinematicDarkScheme,
        content = content
    )
}
