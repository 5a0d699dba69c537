/*
 * Groups a series' optional info with its seasons and its episode lists keyed by an Int.
 */
package com.dravinex.iptv.domain.model

data class SeriesDetail(
    val info: SeriesInfo?,
    val seasons: List<SeriesSeason>,
    val episodes: Map<Int, List<SeriesEpisode>>
)
