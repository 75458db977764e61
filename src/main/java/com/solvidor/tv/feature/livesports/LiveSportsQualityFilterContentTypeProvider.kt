/*
 * Maps a list index to the content type of the quality label at that index.
 */
package com.solvidor.tv.feature.livesports

internal class LiveSportsQualityFilterContentTypeProvider(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
