package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Page 0 is the first tab, a category's series; the index is zero-based.
 */
internal suspend fun scrollCategoryTabToSeries(pagerState: PagerState) {
    // Suspends for the whole animation, so call from a coroutine scope.
    pagerState.animateScrollToPage(0)
}
