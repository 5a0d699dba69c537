/*
 * Gson model holding a heartbeat's single nullable message.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatMessage(
    @SerializedName("message") val message: String?
)
