/*
 * Gson models for movies: the entry from get_vod_streams, and the get_vod_info answer, whose info
 * block carries the detail fields.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The detail screen passes containerExtension as the player's extension, using an empty string
 * when it is null.
 */
data class VodStreamDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_id") val streamId: Int?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("container_extension") val containerExtension: String?
)

/**
 * Answer of get_vod_info.
 */
data class VodInfoResponseDto(
    @SerializedName("info") val info: VodInfoDto?
)

/**
 * The detail screen shows movieImage in preference to the stream icon, and falls back to the list
 * rating when rating is missing.
 */
data class VodInfoDto(
    @SerializedName("movie_image") val movieImage: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("releasedate") val releaseDate: String?,
    @SerializedName("duration_secs") val durationSecs: Int?
)
