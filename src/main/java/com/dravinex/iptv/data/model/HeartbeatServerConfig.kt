/*
 * Gson-mapped pair of API and stream server addresses; either may be null.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatServerConfig(
    @SerializedName("api_server") val apiServer: String?,
    @SerializedName("stream_server") val streamServer: String?
)
