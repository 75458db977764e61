/*
 * Home screen state: a loading flag, an optional error message, and nullable slots for the home
 * response, a fallback catalog page, bootstrap data, a featured row and the live sports card, each
 * null until filled.
 */
package com.solvidor.tv.feature.home

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.FeaturedRowDto
import com.solvidor.tv.core.model.HomeResponse
import com.solvidor.tv.core.model.LiveSportsHomeCardDto

data class HomeUiState(val loading: Boolean = true, val error: String? = null, val home: HomeResponse? = null, val fallbackCatalog: CatalogPageResponse? = null, val bootstrap: BootstrapResponse? = null, val turkishSeriesLatestRow: FeaturedRowDto? = null, val liveSportsHomeCard: LiveSportsHomeCardDto? = null)
