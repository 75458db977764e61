/*
 * Returns null for every item, whatever is passed in.
 */
package com.solvidor.tv.feature.ai

object AiPresetsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
