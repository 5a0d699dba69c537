/*
 * Gson model for one entry of the get_live_streams list.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key the server leaves out parses as null; ids and archive values
 * are integers, while the category and EPG ids are strings.
 */
data class LiveStreamDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_id") val streamId: Int?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("epg_channel_id") val epgChannelId: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("tv_archive") val tvArchive: Int?,
    @SerializedName("direct_source") val directSource: String?,
    @SerializedName("tv_archive_duration") val tvArchiveDuration: Int?
)
