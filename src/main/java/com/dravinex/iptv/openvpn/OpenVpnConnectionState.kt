/*
 * Holds one immutable snapshot of the tunnel for observers: status text, level, connected profile
 * identity and the two byte counters.
 */
package com.dravinex.iptv.openvpn

import de.blinkt.openvpn.core.ConnectionStatus

data class OpenVpnConnectionState(
    val statusText: String = "",
    val level: ConnectionStatus = ConnectionStatus.LEVEL_NOTCONNECTED,
    val connectedProfileName: String? = null,
    val connectedProfileUuid: String? = null,
    val bytesIn: Long = 0L,
    val bytesOut: Long = 0L
)
