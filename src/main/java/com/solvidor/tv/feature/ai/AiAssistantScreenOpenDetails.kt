/*
 * Wraps a details-opening callback as a no-argument function that, when invoked, passes the stored
 * result's slug to it.
 */
package com.solvidor.tv.feature.ai

import com.solvidor.tv.core.model.MobileAiAssistantResultDto

internal class AiAssistantScreenOpenDetails(
    private val onOpenDetails: (String) -> Unit,
    private val result: MobileAiAssistantResultDto,
) : () -> Unit {
    override fun invoke() {
        onOpenDetails(result.slug)
    }
}
