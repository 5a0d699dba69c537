/*
 * Holds one VPN server entry that Gson parses from JSON: its name, config file, credentials and
 * flag, each of which may be null.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class VpnServerDto(
    @SerializedName("servername") val serverName: String?,
    @SerializedName("ovpnfile") val ovpnFile: String?,
    @SerializedName("credentials") val credentials: VpnCredentialsDto?,
    @SerializedName("flag") val flag: String?
)
