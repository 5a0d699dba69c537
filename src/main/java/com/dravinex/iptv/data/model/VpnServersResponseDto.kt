/*
 * Wraps the VPN server-list reply: a status flag, an sc string and the server entries, all of them
 * nullable.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class VpnServersResponseDto(
    @SerializedName("status") val status: Boolean?,
    @SerializedName("sc") val sc: String?,
    @SerializedName("servers") val servers: List<VpnServerDto>?
)
