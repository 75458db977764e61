/*
 * Holds the full detail of one content item as a kotlinx-serialization data class, nesting
 * taxonomy, playback, series, season and watch-action records.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding fails if any property without a default is missing, such as genres, tags, playback,
 * sortOrder or watchAction; absent nullable properties become null, and an absent seasons becomes
 * an empty list.
 */
@Serializable
data class ContentDetailDto(
    val id: Int,
    val slug: String,
    val type: String,
    val title: String,
    val subtitle: String? = null,
    val description: String? = null,
    val posterUrl: String? = null,
    val bannerUrl: String? = null,
    val language: String? = null,
    val productionYear: Int? = null,
    val contentRating: String? = null,
    val section: TaxonomyReferenceDto? = null,
    val genres: List<TaxonomyReferenceDto>,
    val tags: List<TaxonomyReferenceDto>,
    val playback: PlaybackStateDto,
    val linkedVideo: LinkedVideoDto? = null,
    val series: SeriesReferenceDto? = null,
    val season: SeasonReferenceDto? = null,
    val episodeNumber: Int? = null,
    val sortOrder: Int,
    val publishedAt: String? = null,
    val seasons: List<SeasonDetailDto> = emptyList(),
    val watchAction: WatchActionDto,
)
