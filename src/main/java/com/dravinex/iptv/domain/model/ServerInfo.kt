package com.dravinex.iptv.domain.model

/**
 * The server as the login answer describes it; every field may be missing.
 */
data class ServerInfo(
    val url: String?,
    val port: String?,
    val rtmpPort: String?,
    val timezone: String?,
    val httpsPort: String?,
    val serverProtocol: String?,
)
