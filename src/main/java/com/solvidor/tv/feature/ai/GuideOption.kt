package com.solvidor.tv.feature.ai

/**
 * queryToken defaults to label unless a separate token is given.
 */
private data class GuideOption(
    val label: String,
    val queryToken: String = label
)
