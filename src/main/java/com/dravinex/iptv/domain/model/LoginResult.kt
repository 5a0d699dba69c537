/*
 * Pairs optional user and server info with a base URL that is never null.
 */
package com.dravinex.iptv.domain.model

data class LoginResult(
    val userInfo: UserInfo?,
    val serverInfo: ServerInfo?,
    val baseUrl: String
)
