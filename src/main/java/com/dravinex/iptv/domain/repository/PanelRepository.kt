/*
 * Declares one suspending heartbeat call that reports a username and VPN state and returns a
 * Result holding a HeartbeatResult.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.HeartbeatResult

interface PanelRepository {
    /**
     * vpnProtocol defaults to null, so callers may leave it out.
     */
    suspend fun sendHeartbeat(username: String, vpnConnected: Boolean, vpnProtocol: String? = null): Result<HeartbeatResult>
}
