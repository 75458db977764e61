package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Index 0 returns the tabbed series pager to its start.
 */
internal suspend fun scrollTabbedSeriesToFirstPage(pagerState: PagerState) {
    // Suspends until the animation completes; needs a coroutine caller.
    pagerState.animateScrollToPage(0)
}
