package com.dravinex.iptv.domain.model

/**
 * One season of a series; seasonNumber is 0 when the server gives none.
 */
data class SeriesSeason(
    val seasonNumber: Int,
    val name: String?,
    val overview: String?,
    val airDate: String?,
    val episodeCount: Int?,
    val cover: String?,
    val coverBig: String?,
)
