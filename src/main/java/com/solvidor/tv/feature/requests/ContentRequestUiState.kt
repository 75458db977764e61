/*
 * Immutable snapshot of loading, submitting, submitted and error status plus request items; it
 * starts out loading with no items.
 */
package com.solvidor.tv.feature.requests

import com.solvidor.tv.core.model.MobileSupportRequestItemDto

data class ContentRequestUiState(
    val loading: Boolean = true,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val error: String? = null,
    val items: List<MobileSupportRequestItemDto> = emptyList(),
)
