package com.dravinex.iptv.domain.model

/**
 * Descriptive fields of a series, as the server's series info gives them.
 */
data class SeriesInfo(
    val name: String?,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val backdropPath: List<String>?,
)
