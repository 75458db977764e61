/*
 * Holds a tab's type, label and count as plain immutable values.
 */
package com.solvidor.tv.feature.favorites

internal data class FavoriteTab(
    val type: String,
    val label: String,
    val count: Int,
)
