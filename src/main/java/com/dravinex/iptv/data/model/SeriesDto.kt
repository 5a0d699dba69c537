/*
 * Gson models for the series side of the API: the catalogue entry from get_series and the parts of
 * a get_series_info answer. Those parts are the descriptive info, the season list and the episodes
 * grouped by season key. Every field is nullable, so any key the server omits parses as null
 * instead of failing the parse.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * One catalogue entry; releaseDate uses a camel-case key here, while episode info uses the
 * lowercase releasedate.
 */
data class SeriesDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("series_id") val seriesId: Int?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("releaseDate") val releaseDate: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("category_id") val categoryId: String?
)

/**
 * Answer of get_series_info: episodes are keyed by season number as a string.
 */
data class SeriesInfoResponseDto(
    @SerializedName("info") val info: SeriesInfoDto?,
    @SerializedName("seasons") val seasons: List<SeasonDto>?,
    @SerializedName("episodes") val episodes: Map<String, List<EpisodeDto>>?
)

/**
 * Descriptive block of the series info; backdropPath is a list of image strings and may be null or
 * empty.
 */
data class SeriesInfoDto(
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("releaseDate") val releaseDate: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?
)

/**
 * Season metadata only; the episodes are not nested here but sit in the episodes map of the
 * response under the season key.
 */
data class SeasonDto(
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("air_date") val airDate: String?,
    @SerializedName("episode_count") val episodeCount: Int?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("cover_big") val coverBig: String?
)

/**
 * One episode; containerExtension is the file extension of its stream, and info holds the optional
 * extras.
 */
data class EpisodeDto(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("season") val season: Int?,
    @SerializedName("episode_num") val episodeNum: Int?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("direct_source") val directSource: String?,
    @SerializedName("info") val info: EpisodeInfoDto?
)

/**
 * Per-episode extras with the lowercase releasedate key; durationSecs is a whole integer count.
 */
data class EpisodeInfoDto(
    @SerializedName("movie_image") val movieImage: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("releasedate") val releaseDate: String?,
    @SerializedName("duration_secs") val durationSecs: Int?
)
