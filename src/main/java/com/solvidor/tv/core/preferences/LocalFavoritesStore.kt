/*
 * Exposes a FavoritesStore to composables; reading it gives null unless an enclosing provider
 * supplies a store.
 */
package com.solvidor.tv.core.preferences

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalFavoritesStore: ProvidableCompositionLocal<FavoritesStore?> = staticCompositionLocalOf { null }
