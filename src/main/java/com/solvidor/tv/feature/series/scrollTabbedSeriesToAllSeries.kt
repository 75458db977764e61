package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Zero-based index, so 1 means the second series tab, the all-series tab when there are no
 * categories.
 */
internal suspend fun scrollTabbedSeriesToAllSeries(pagerState: PagerState) {
    // Suspends for the animation's duration; launch from a coroutine.
    pagerState.animateScrollToPage(1)
}
