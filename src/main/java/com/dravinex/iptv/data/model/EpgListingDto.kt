package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of get_short_epg.
 */
data class ShortEpgResponseDto(
    @SerializedName("epg_listings") val epgListings: List<EpgListingDto>?
)

/**
 * Title and description arrive base64-encoded.
 */
data class EpgListingDto(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
    @SerializedName("start_timestamp") val startTimestamp: String?,
    @SerializedName("stop_timestamp") val stopTimestamp: String?,
    @SerializedName("now_playing") val nowPlaying: Int?
)
