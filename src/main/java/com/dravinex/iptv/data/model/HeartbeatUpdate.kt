/*
 * Gson-mapped update offer with version, download URL, size and force flag; force stays nullable
 * despite its false default.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatUpdate(
    @SerializedName("version") val version: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("size") val size: Long = 0,
    @SerializedName("force") val force: Boolean? = false
)
