package com.dravinex.iptv.domain.model

/**
 * Domain model for one VPN server; username and password may each be null.
 */
data class VpnServer(
    val serverName: String,
    val ovpnFile: String,
    val username: String?,     // Optional VPN username
    val password: String?,     // Optional VPN password
    val flag: String?
)
