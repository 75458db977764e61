/*
 * A guide's shown label and its query token, which defaults to the label.
 */
package com.solvidor.tv.feature.ai

data class GuideOption(
    val label: String,
    val queryToken: String = label
)
