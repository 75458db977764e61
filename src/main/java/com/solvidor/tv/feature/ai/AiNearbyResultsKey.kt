/*
 * Turns a list index into a key by applying the given function to that nearby result.
 */
package com.solvidor.tv.feature.ai

import com.solvidor.tv.core.model.MobileAiAssistantResultDto

class AiNearbyResultsKey(
    private val key: (Any?) -> Any,
    private val items: List<MobileAiAssistantResultDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
