/*
 * Holds the state of the VPN server list: a loading flag, an error message and the servers.
 */
package com.dravinex.iptv.ui.vpn

import com.dravinex.iptv.domain.model.VpnServer

data class VpnUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val servers: List<VpnServer> = emptyList(),
)
