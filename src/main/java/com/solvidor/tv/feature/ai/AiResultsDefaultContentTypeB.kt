package com.solvidor.tv.feature.ai

object AiResultsDefaultContentTypeB : (Any?) -> Any? {
    /**
     * Returns null for every item, so all results share one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
