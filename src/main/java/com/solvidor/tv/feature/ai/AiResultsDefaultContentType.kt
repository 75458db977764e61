/*
 * Returns null for every result, whatever item is passed in.
 */
package com.solvidor.tv.feature.ai

object AiResultsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
