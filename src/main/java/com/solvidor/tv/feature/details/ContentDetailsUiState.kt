package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse

/**
 * Starts as loading with nothing fetched; recommendations keep separate loading and error fields.
 */
data class ContentDetailsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val response: ContentDetailResponse? = null,
    val recommendationsLoading: Boolean = false,
    val recommendations: ContentRecommendationsResponse? = null,
    val recommendationsError: String? = null,
    val notFound: Boolean = false,
)
