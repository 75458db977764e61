/*
 * Holds one search query both raw and cleaned, with optional type, label and episode hints.
 */
package com.solvidor.tv.feature.search

internal data class SearchIntent(
    val rawQuery: String,
    val cleanedQuery: String,
    val contentType: String? = null,
    val hintLabel: String? = null,
    val episodeNumber: Int? = null
)
