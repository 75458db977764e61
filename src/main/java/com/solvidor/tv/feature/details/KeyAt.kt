package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.ContentCardDto

internal class KeyAt(
    private val key: (ContentCardDto) -> Any,
    private val items: List<ContentCardDto>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or get throws.
     */
    override fun invoke(p1: Int): Any = key.invoke(items.get(p1))
}
