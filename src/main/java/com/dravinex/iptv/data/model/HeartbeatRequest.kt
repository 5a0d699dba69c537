/*
 * Gson-mapped body of a heartbeat sent to the server, carrying account, device and build, VPN
 * state, what is being watched, and traffic byte counters.
 */
package com.dravinex.iptv.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatRequest(
    @SerializedName("username") val username: String,
    @SerializedName("device") val device: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_type") val appType: String,
    @SerializedName("line") val line: String,
    @SerializedName("vpn_connected") val vpnConnected: Boolean,
    @SerializedName("vpn_connected_since") val vpnConnectedSince: Long = 0L,
    @SerializedName("watching_title") val watchingTitle: String? = null,
    @SerializedName("watching_type") val watchingType: String? = null,
    @SerializedName("watching_since") val watchingSince: Long? = null,
    @SerializedName("bytes_rx") val bytesRx: Long = 0L,
    @SerializedName("bytes_tx") val bytesTx: Long = 0L,
    @SerializedName("real_ip") val realIp: String? = null,
    @SerializedName("vpn_protocol") val vpnProtocol: String? = null
)
