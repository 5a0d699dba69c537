/*
 * Gson model for a VPN username and password, both nullable.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class VpnCredentialsDto(
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?
)
