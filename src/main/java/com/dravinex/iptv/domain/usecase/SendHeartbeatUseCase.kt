/*
 * Reports a heartbeat with the username and VPN state through the injected PanelRepository and
 * returns its Result unchanged.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.HeartbeatResult
import com.dravinex.iptv.domain.repository.PanelRepository
import javax.inject.Inject

class SendHeartbeatUseCase @Inject constructor(
    private val panelRepository: PanelRepository
) {
    /**
     * vpnProtocol defaults to null, so callers may leave it out; it is forwarded as given.
     */
    suspend operator fun invoke(
        username: String,
        vpnConnected: Boolean,
        vpnProtocol: String? = null
    ): Result<HeartbeatResult> = panelRepository.sendHeartbeat(username, vpnConnected, vpnProtocol)
}
