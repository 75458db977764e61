package com.solvidor.tv.feature.browse

import kotlin.jvm.internal.Lambda

/** Item key function that assigns no key to any item. */
class BrowseFilterItemKeyNull : Lambda<Nothing?>(1), (Any?) -> Nothing? {

    /**
     * Every item gets null, so no item carries a distinct key.
     */
    override fun invoke(item: Any?): Nothing? = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every caller.
         */
        @JvmField
        val INSTANCE = BrowseFilterItemKeyNull()
    }
}
