/*
 * Immutable snapshot of the support screen: list loading and its error, plus submission progress,
 * failure and success flags.
 */
package com.solvidor.tv.feature.support

import com.solvidor.tv.core.model.MobileSupportRequestItemDto

data class SupportUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val submitting: Boolean = false,
    val submitError: String? = null,
    val submittedSuccessfully: Boolean = false,
    val items: List<MobileSupportRequestItemDto> = emptyList(),
)
