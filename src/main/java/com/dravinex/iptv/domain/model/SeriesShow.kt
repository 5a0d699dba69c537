package com.dravinex.iptv.domain.model

/**
 * Domain model for one series in the catalogue; only num, name and seriesId are required.
 */
data class SeriesShow(
    val num: Int,
    val name: String,
    val seriesId: Int,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val categoryId: String?,
)
