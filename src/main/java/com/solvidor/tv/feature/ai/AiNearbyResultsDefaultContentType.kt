package com.solvidor.tv.feature.ai

object AiNearbyResultsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all nearby results share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
