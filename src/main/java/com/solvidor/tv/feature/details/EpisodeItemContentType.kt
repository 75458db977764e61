package com.solvidor.tv.feature.details

import com.solvidor.tv.core.model.ContentCardDto

internal class EpisodeItemContentType(
    private val contentType: (ContentCardDto) -> Any?,
    private val items: List<ContentCardDto>,
) : (Int) -> Any? {
    /**
     * index must be a valid index into items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
