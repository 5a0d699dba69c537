/*
 * Closed set of VPN auto-connect states, where only Connecting and Error carry a message.
 */
package com.dravinex.iptv.ui.login

sealed class VpnAutoConnectStatus {
    /**
     * Default state in LoginUiState.
     */
    data object None : VpnAutoConnectStatus()
    data class Connecting(val message: String) : VpnAutoConnectStatus()
    data object Preparing : VpnAutoConnectStatus()
    data object Connected : VpnAutoConnectStatus()
    data class Error(val message: String) : VpnAutoConnectStatus()
}
