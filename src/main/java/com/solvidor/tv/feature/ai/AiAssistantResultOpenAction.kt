/*
 * Binds one assistant result to the details callback, so each call opens details by that result's
 * slug.
 */
package com.solvidor.tv.feature.ai

import com.solvidor.tv.core.model.MobileAiAssistantResultDto

internal class AiAssistantResultOpenAction(
    private val onOpenDetails: (String) -> Unit,
    private val result: MobileAiAssistantResultDto
) : () -> Unit {
    override fun invoke() = onOpenDetails(result.slug)
}
