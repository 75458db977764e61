/*
 * Applies the content-type function to the preset at the given index.
 */
package com.solvidor.tv.feature.ai

class AiPresetsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<AiPromptPreset>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
