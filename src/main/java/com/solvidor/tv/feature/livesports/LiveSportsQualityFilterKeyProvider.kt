/*
 * Maps a list index to the key of the quality label there.
 */
package com.solvidor.tv.feature.livesports

private class LiveSportsQualityFilterKeyProvider(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
