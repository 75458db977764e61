/*
 * Turns a list index into a content type by applying the given function to that nearby result.
 */
package com.solvidor.tv.feature.ai

import com.solvidor.tv.core.model.MobileAiAssistantResultDto

class AiNearbyResultsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<MobileAiAssistantResultDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
