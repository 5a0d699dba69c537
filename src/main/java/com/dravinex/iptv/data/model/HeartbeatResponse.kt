/*
 * Gson-mapped heartbeat reply bundling server addresses, endpoint and certificate-hash strings,
 * messages, an update offer, account data, commands and a VPN protocol.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with no default, so a reply lacking any key still parses and each reader
 * must null-check.
 */
data class HeartbeatResponse(
    @SerializedName("ok") val ok: Boolean?,
    @SerializedName("server_config") val serverConfig: HeartbeatServerConfig?,
    @SerializedName("home_endpoints") val homeEndpoints: String?,
    @SerializedName("login_endpoints") val loginEndpoints: String?,
    @SerializedName("cert_hash_tcp") val certHashTcp: String?,
    @SerializedName("cert_hash_udp") val certHashUdp: String?,
    @SerializedName("messages") val messages: List<HeartbeatMessage>?,
    @SerializedName("update") val update: HeartbeatUpdate?,
    @SerializedName("account") val account: HeartbeatAccount?,
    @SerializedName("commands") val commands: List<HeartbeatCommand>?,
    @SerializedName("vpn_protocol") val vpnProtocol: String?
)
