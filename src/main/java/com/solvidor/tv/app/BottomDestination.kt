/*
 * Holds a route, a title and a composable icon for one destination.
 */
package com.solvidor.tv.app

import androidx.compose.runtime.Composable

internal data class BottomDestination(
    val route: String,
    val title: String,
    val icon: @Composable () -> Unit,
)
