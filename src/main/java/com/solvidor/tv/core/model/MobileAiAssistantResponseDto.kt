/*
 * Decoded JSON reply of the assistant, carrying its intent, query, filters, provider and results.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Missing warning or nearbyResults keys decode to null and an empty list; all other keys are
 * required.
 */
@Serializable
data class MobileAiAssistantResponseDto(
    val intent: String,
    val query: String,
    val filters: MobileAiAssistantFiltersDto,
    val provider: String,
    val warning: String? = null,
    val results: List<MobileAiAssistantResultDto>,
    val nearbyResults: List<MobileAiAssistantResultDto> = emptyList(),
)
