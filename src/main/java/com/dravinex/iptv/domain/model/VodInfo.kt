package com.dravinex.iptv.domain.model

/**
 * Domain model for detailed VOD information
 */
data class VodInfo(
    val movieImage: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val rating: String?,
    val director: String?,
    val releaseDate: String?,
    val durationSecs: Int?,
)
