/*
 * Gson model for one heartbeat command: an id, an action and a string payload, each nullable.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatCommand(
    @SerializedName("id") val id: String?,
    @SerializedName("action") val action: String?,
    @SerializedName("payload") val payload: String?
)
