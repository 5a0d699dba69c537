/*
 * Declares a single suspending call that returns the VPN server list wrapped in a Result.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.VpnServer

interface VpnRepository {
    suspend fun getVpnServers(): Result<List<VpnServer>>
}
