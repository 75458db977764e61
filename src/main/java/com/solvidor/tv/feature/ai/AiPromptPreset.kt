/*
 * Pairs a shown label with the query and mode a preset searches.
 */
package com.solvidor.tv.feature.ai

data class AiPromptPreset(
    val label: String,
    val query: String,
    val mode: String
)
