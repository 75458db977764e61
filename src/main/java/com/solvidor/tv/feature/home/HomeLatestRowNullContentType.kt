package com.solvidor.tv.feature.home

// Default content type for the latest row items.
internal object HomeLatestRowNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all latest-row items share one content type.
     */
    public override operator fun invoke(it: Any?): Nothing?  = null
}
