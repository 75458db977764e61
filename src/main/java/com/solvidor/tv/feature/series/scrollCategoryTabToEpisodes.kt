package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Index is zero-based, so 1 targets the second page, a category's episodes.
 */
internal suspend fun scrollCategoryTabToEpisodes(pagerState: PagerState) {
    // Suspends until the scroll animation finishes or the coroutine is cancelled.
    pagerState.animateScrollToPage(1)
}
