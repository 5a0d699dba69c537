/*
 * Describes one series episode where only the id is required; every other field is nullable and
 * may be missing.
 */
package com.dravinex.iptv.domain.model

data class SeriesEpisode(
    val id: String,
    val title: String?,
    val season: Int?,
    val episodeNum: Int?,
    val containerExtension: String?,
    val directSource: String?,
    val image: String?,
    val plot: String?,
    val releaseDate: String?,
    val durationSecs: Int?
)
