/*
 * Holds a content details screen's state as one immutable value, with recommendations tracked
 * apart from the main detail by their own loading flag and error.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse

/**
 * Defaults describe the state before any result: the detail is loading, recommendations are not,
 * and nothing is marked not found.
 */
data class ContentDetailsUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val detail: ContentDetailResponse? = null,
    val isLoadingRecommendations: Boolean = false,
    val recommendations: ContentRecommendationsResponse? = null,
    val recommendationsErrorMessage: String? = null,
    val isNotFound: Boolean = false,
)
