package com.solvidor.tv.feature.browse

import kotlin.jvm.internal.Lambda

/** Content type function of the filter options that gives every option the same null type. */
class BrowseFilterNullContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {

    /**
     * Every item gets null, so no option is told apart by type.
     */
    override fun invoke(item: Any?): Nothing? = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every caller.
         */
        @JvmField
        val INSTANCE = BrowseFilterNullContentType()
    }
}
