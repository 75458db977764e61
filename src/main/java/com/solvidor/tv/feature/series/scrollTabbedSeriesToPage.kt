/*
 * Animates the tabbed series pager to a caller-chosen zero-based page.
 */
package com.solvidor.tv.feature.series

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollTabbedSeriesToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}
