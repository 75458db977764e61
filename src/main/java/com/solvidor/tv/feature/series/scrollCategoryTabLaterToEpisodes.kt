package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

/**
 * Same target as scrollCategoryTabToEpisodes: zero-based index 1.
 */
internal suspend fun scrollCategoryTabLaterToEpisodes(pagerState: PagerState) {
    // Returns only after the animated scroll ends or is cancelled.
    pagerState.animateScrollToPage(1)
}
