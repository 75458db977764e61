package com.solvidor.tv.feature.ai

class AiPresetsKey(
    private val key: (Any?) -> Any,
    private val items: List<AiPromptPreset>,
) : (Int) -> Any {
    /**
     * Passes the preset at this index to key; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
