/*
 * Holds one snapshot of the assistant screen: whether a search runs, its error or reply, and
 * bootstrap data.
 */
package com.solvidor.tv.feature.ai

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.MobileAiAssistantResponseDto

data class AiAssistantUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val response: MobileAiAssistantResponseDto? = null,
    val bootstrap: BootstrapResponse? = null
)
