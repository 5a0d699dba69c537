/*
 * Fetches the VPN server list by delegating to the injected VpnRepository; the invoke operator
 * lets callers call the instance like a function.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.domain.repository.VpnRepository
import javax.inject.Inject

class GetVpnServersUseCase @Inject constructor(
    private val repository: VpnRepository
) {
    suspend operator fun invoke(): Result<List<VpnServer>> =
        repository.getVpnServers()
}
