/*
 * Holds everything the search screen draws: loading flag, error text, result page, preloaded
 * bootstrap data and the active intent label.
 */
package com.solvidor.tv.feature.search

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogPageResponse

data class SearchUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val page: CatalogPageResponse? = null,
    val bootstrap: BootstrapResponse? = null,
    val activeIntentLabel: String? = null
)
