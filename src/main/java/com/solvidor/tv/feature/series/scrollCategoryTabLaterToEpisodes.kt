package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Same target as scrollCategoryTabToSecondPage: zero-based index 1.
 */
internal suspend fun scrollCategoryTabLaterToSecondPage(pagerState: PagerState) {
    // Returns only after the animated scroll ends or is cancelled.
    pagerState.animateScrollToPage(1)
}
