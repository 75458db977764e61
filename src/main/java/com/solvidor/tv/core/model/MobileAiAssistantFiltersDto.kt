/*
 * Holds assistant filter values for kotlinx serialization; only type is required, and the other
 * fields default to empty.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileAiAssistantFiltersDto(
    val type: String,
    val genre: String = "",
    val language_or_country: String = "",
    val mood: String = "",
    val keywords: List<String> = emptyList(),
)
