/*
 * Gson models for the login answer: a wrapper holding the user block and the server block, and
 * either block may be absent.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of player_api.php to a login (username and password, no action).
 */
data class LoginResponseDto(
    @SerializedName("user_info") val userInfo: UserInfoDto?,
    @SerializedName("server_info") val serverInfo: ServerInfoDto?
)

/**
 * auth is the only integer here; expiry, trial, connection counts and creation time stay as
 * strings and are not parsed in this model.
 */
data class UserInfoDto(
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("auth") val auth: Int?,
    @SerializedName("status") val status: String?,
    @SerializedName("exp_date") val expDate: String?,
    @SerializedName("is_trial") val isTrial: String?,
    @SerializedName("active_cons") val activeCons: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("max_connections") val maxConnections: String?,
    @SerializedName("allowed_output_formats") val allowedOutputFormats: List<String>?
)

/**
 * Ports stay strings as sent, so any caller that needs numbers must handle null and non-numeric
 * text.
 */
data class ServerInfoDto(
    @SerializedName("url") val url: String?,
    @SerializedName("port") val port: String?,
    @SerializedName("rtmp_port") val rtmpPort: String?,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("https_port") val httpsPort: String?,
    @SerializedName("server_protocol") val serverProtocol: String?
)
