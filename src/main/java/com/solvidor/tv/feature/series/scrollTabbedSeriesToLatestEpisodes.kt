package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Index 0 returns the tabbed series pager to its start, the latest episodes tab.
 */
internal suspend fun scrollTabbedSeriesToLatestEpisodes(pagerState: PagerState) {
    // Suspends until the animation completes; needs a coroutine caller.
    pagerState.animateScrollToPage(0)
}
