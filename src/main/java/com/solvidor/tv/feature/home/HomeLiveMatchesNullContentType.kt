package com.solvidor.tv.feature.home

// Default content type for the live matches items.
internal object HomeLiveMatchesNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all live-match items share one content type.
     */
    public override operator fun invoke(it: Any?): Nothing?  = null
}
