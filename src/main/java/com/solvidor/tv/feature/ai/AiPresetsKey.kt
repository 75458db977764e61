/*
 * Applies the key function to the preset at the given index.
 */
package com.solvidor.tv.feature.ai

class AiPresetsKey(
    private val key: (Any?) -> Any,
    private val items: List<AiPromptPreset>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
