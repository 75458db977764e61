/*
 * Content-type function that ignores its argument and returns null for every value.
 */
package com.solvidor.tv.feature.details

internal object RecommendationRowNullContentType : (Any) -> Any? {
    override fun invoke(value: Any): Any? = null
}
