package com.solvidor.tv.feature.ai

/**
 * File-private, so it cannot be used from other files.
 */
private data class AiPromptPreset(
    val label: String,
    val query: String,
    val mode: String
)
