/*
 * Holds every argument of one homeScreenContent call so that call can be made again when its
 * composition scope restarts. Invoking the object forwards all fifteen captured values unchanged,
 * together with the composer and the change mask supplied at restart.
 */
package com.solvidor.tv.feature.home

import androidx.compose.runtime.Composer
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.feature.livesports.LiveSportsRepository

// Restarts the home screen content with the captured arguments on recomposition.
internal class HomeScreenContentRestart(
    private val repository: CatalogRepository,
    private val liveSportsRepository: LiveSportsRepository,
    private val onOpenLive: () -> Unit,
    private val onOpenLatest: () -> Unit,
    private val onOpenSports: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onSearch: () -> Unit,
    private val onRetry: () -> Unit,
    private val onOpenDetails: (Any?) -> Unit,
    private val onPlay: (Any?) -> Unit,
    private val favorites: Set<*>,
    private val onOpenProfile: () -> Unit,
    private val tabIndex: Int,
    private val rowCount: Int,
    private val pageSize: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The captured values are fixed when this object is built, so a restart replays them rather
     * than reading fresh ones.
     */
    public override operator fun invoke(composer: Composer?, changed: Int): Unit {
        // The `or 1` sets the lowest bit of the changed mask, so this restarted call runs instead
        // of skipping.
        homeScreenContent(
          repository = repository,
          liveSportsRepository = liveSportsRepository,
          onOpenLive = onOpenLive,
          onOpenLatest = onOpenLatest,
          onOpenSports = onOpenSports,
          onOpenSettings = onOpenSettings,
          onSearch = onSearch,
          onRetry = onRetry,
          onOpenDetails = onOpenDetails,
          onPlay = onPlay,
          favorites = favorites,
          onOpenProfile = onOpenProfile,
          tabIndex = tabIndex,
          rowCount = rowCount,
          pageSize = pageSize,
          composer = composer,
          changed = changed or 1,
        )
    }
}
