/*
 * Immutable login screen state holding form input, a loading flag, optional error text and VPN
 * auto-connect progress.
 */
package com.dravinex.iptv.ui.login

data class LoginUiState(
    val serverUrl: String = "http://iptv-server.example:2805/",
    val panelUrl: String = "http://iptv-panel.example:3456/",
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val vpnAutoConnectStatus: VpnAutoConnectStatus = VpnAutoConnectStatus.None,
)
