/*
 * Backs the VPN screen. It loads the server list into Compose-observable state on creation,
 * mirrors OpenVpnManager's connection state as a StateFlow, and passes permission checks, connect
 * and disconnect calls on to that manager. The expected order is to check isVpnPrepared, launch
 * vpnPrepareIntent when it is false, then call connect. buildOpenVpnIntent is a separate path that
 * hands a server's profile to an external client instead of the in-app manager.
 */
package com.dravinex.iptv.ui.vpn

import android.app.Application
import android.content.Intent
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.domain.usecase.GetVpnServersUseCase
import com.dravinex.iptv.openvpn.OpenVpnConnectionState
import com.dravinex.iptv.openvpn.OpenVpnManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class VpnViewModel @Inject constructor(
    application: Application,
    private val getVpnServers: GetVpnServersUseCase,
    private val openVpnManager: OpenVpnManager
) : AndroidViewModel(application) {

    /**
     * Compose state read by the screen; only this class replaces it, and always through copy, so
     * fields it does not touch survive.
     */
    var uiState by mutableStateOf(VpnUiState())
        private set

    // Connection state sourced directly from OpenVpnManager
    val connectionState: StateFlow<OpenVpnConnectionState> =
        openVpnManager.connectionState
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), OpenVpnConnectionState())

    init {
        loadServers()
    }

    fun loadServers() {
        // Loading is set and any earlier error cleared before the request starts, so a retry never
        // shows a stale message beside the spinner.
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            getVpnServers()
                .onSuccess { uiState = uiState.copy(isLoading = false, servers = it) }
                .onFailure { uiState = uiState.copy(isLoading = false, error = it.message) }
        }
    }

    /**
     * Returns true if the VPN permission is already granted.
     * When false, screen should launch [vpnPrepareIntent] for user consent.
     */
    fun isVpnPrepared(): Boolean = openVpnManager.isPrepared()

    /** Returns the intent to request VPN permission from the user */
    fun vpnPrepareIntent(): Intent? = openVpnManager.prepareIntent()

    fun connect(server: VpnServer, onResult: (Result<Unit>) -> Unit) {
        // The manager call is made directly here, so onResult runs on the caller's thread before
        // connect returns.
        val result = openVpnManager.connect(server)
        onResult(result)
    }

    fun disconnect() = openVpnManager.disconnect()

    /** Returns an intent that opens the .ovpn file in an external VPN client, or null on failure */
    fun buildOpenVpnIntent(server: VpnServer): Intent? {
        val ctx = getApplication<Application>()
        return try {
            val content = String(Base64.decode(server.ovpnFile, Base64.DEFAULT))
            // Spaces become underscores, e.g. "Milan 1" gives Milan_1.ovpn; a second server with
            // the same name overwrites the same cache file.
            val file = File(ctx.cacheDir, "${server.serverName.replace(" ", "_")}.ovpn")
            file.writeText(content)
            // FileProvider throws if this authority is not configured; that, bad Base64 and write
            // errors all fall to the catch and yield null.
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/x-openvpn-profile")
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } catch (_: Exception) { null }
    }
}
