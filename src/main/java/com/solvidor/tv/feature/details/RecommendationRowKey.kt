/*
 * Turns a key function that takes a card into one that takes an index, by reading the card at that
 * index from the held list.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.ContentCardDto

internal class RecommendationRowKey(
    private val key: (ContentCardDto) -> Any,
    private val items: List<ContentCardDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
