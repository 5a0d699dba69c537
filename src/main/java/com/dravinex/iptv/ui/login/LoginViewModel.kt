/*
 * Drives the login screen and, alongside it, keeps a VPN connected before the user signs in. VPN
 * state comes from two sources combined into isVpnConnected: system checks run by a network
 * callback and a 3-second poll, and the in-app OpenVPN connection state. Panel URL edits are
 * debounced and start attemptAutoConnect, which fetches the server list, asks for VPN consent
 * through vpnPrepareIntent if needed, and then connects to the first server.
 * connectWithExternalApp instead writes that server's profile to the cache and hands it to another
 * app through externalVpnIntent. Manual and automatic login both send a heartbeat first, which may
 * store login endpoints, and then call loginUseCase.
 */
package com.dravinex.iptv.ui.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.domain.usecase.GetVpnServersUseCase
import com.dravinex.iptv.domain.usecase.LoginUseCase
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase
import com.dravinex.iptv.openvpn.OpenVpnManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import de.blinkt.openvpn.core.ConnectionStatus
import java.io.File
import java.net.NetworkInterface
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
    private val sendHeartbeatUseCase: SendHeartbeatUseCase,
    private val getVpnServersUseCase: GetVpnServersUseCase,
    private val userPreferences: UserPreferences,
    @ApplicationContext private val context: Context,
    private val openVpnManager: OpenVpnManager
) : ViewModel() {

    /**
     * Compose state read by the screen. Every change replaces the whole immutable LoginUiState
     * through copy, so fields not named in a copy call keep their value.
     */
    var uiState by mutableStateOf(LoginUiState())
        private set

    /**
     * Written only by checkVpn. It covers VPNs that the device reports, including ones started by
     * other apps.
     */
    private val _systemVpnConnected = MutableStateFlow(false)

    /**
     * True if either source sees a VPN. It stays shared while a collector is active, and the
     * collector started in init keeps it active for the ViewModel's life. Before the first combine
     * emission, value reads false.
     */
    val isVpnConnected: StateFlow<Boolean> = combine(
        _systemVpnConnected,
        openVpnManager.connectionState
    ) { sys, libState ->
        sys || libState.level == ConnectionStatus.LEVEL_CONNECTED
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Non-null while the system VPN consent screen must be shown. onVpnPrepareResult clears it.
     */
    private val _vpnPrepareIntent = MutableStateFlow<Intent?>(null)
    val vpnPrepareIntent: StateFlow<Intent?> = _vpnPrepareIntent.asStateFlow()

    /**
     * Non-null while an ACTION_VIEW intent for an external VPN app waits to be started. The UI
     * clears it with onExternalVpnIntentConsumed.
     */
    private val _externalVpnIntent = MutableStateFlow<Intent?>(null)
    val externalVpnIntent: StateFlow<Intent?> = _externalVpnIntent.asStateFlow()

    /**
     * Only panel URL values flow here; serverUrl edits never do, so only the panel URL triggers
     * auto-connect.
     */
    private val _serverUrlChanges = MutableStateFlow("")

    /**
     * Servers from the most recent successful fetch. connectWithExternalApp uses them to skip a
     * second network request.
     */
    private var lastServers: List<VpnServer> = emptyList()

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Sets the system flag to true if any of three checks finds a VPN. For example, with Wi-Fi as
     * the active network but an up interface named tun0, only the interface check is true, and the
     * result is still true.
     */
    private fun checkVpn(network: Network? = null) {
        val activeCaps = if (network != null) {
            // The network from the callback is tried first. If it has no capabilities, for example
            // because it is already gone, the active network is used instead.
            connectivityManager.getNetworkCapabilities(network)
                ?: connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        } else {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        }
        val hasVpnTransport = activeCaps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true

        // Catches a VPN that exists but is not the active default network.
        val hasVpnOnAnyNetwork = connectivityManager.allNetworks.any { net ->
            connectivityManager.getNetworkCapabilities(net)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
        val hasVpnInterface: Boolean = try {
            // Matches interfaces by name prefix (tun, ppp, ipsec) or by a "vpn" substring in any
            // case. Only interfaces that are up count.
            NetworkInterface.getNetworkInterfaces().toList().any { intf ->
                intf.isUp && (intf.name.startsWith("tun") || intf.name.startsWith("ppp") || intf.name.startsWith("ipsec") || intf.name.contains("vpn", ignoreCase = true))
            }
        } catch (e: Exception) {
            Log.e(TAG, "hasVpnInterface failed", e)
            // If interface enumeration throws, only this check is treated as false; the other two
            // still decide the result.
            false
        }

        val systemConnected = hasVpnTransport || hasVpnOnAnyNetwork || hasVpnInterface
        _systemVpnConnected.value = systemConnected
        Log.d(TAG, "checkVpn viaActive=$hasVpnTransport viaAnyNetwork=$hasVpnOnAnyNetwork viaInterface=$hasVpnInterface -> systemConnected=$systemConnected")
    }

    /**
     * Registered in init for VPN-transport networks only, so these callbacks fire as VPN networks
     * come, change and go.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            checkVpn(network)
        }

        override fun onLost(network: Network) {
            // Called with no argument because a lost network no longer has capabilities to read.
            checkVpn()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            checkVpn(network)
        }
    }

    /**
     * Re-checks every VPN_POLL_INTERVAL_MS so changes the callback does not report are still seen.
     * It ends when viewModelScope is cancelled.
     */
    private val vpnPollingJob = viewModelScope.launch {
        while (true) {
            checkVpn()
            delay(VPN_POLL_INTERVAL_MS)
        }
    }

    init {
        // Runs once right away so the system flag is set before the first callback or poll tick.
        checkVpn()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)

        // A stored value that is null or blank falls back to the default constant.
        val initialServerUrl = userPreferences.baseUrl?.takeIf { it.isNotBlank() }
            ?: DEFAULT_LOGIN_URL
        val initialPanelUrl = userPreferences.panelUrl?.takeIf { it.isNotBlank() }
            ?: DEFAULT_PANEL_URL

        // Persist the resolved URLs so later reads have a value.
        userPreferences.baseUrl = initialServerUrl
        userPreferences.panelUrl = initialPanelUrl

        uiState = uiState.copy(
            serverUrl = initialServerUrl,
            panelUrl = initialPanelUrl
        )
        // Seeding the flow with the resolved panel URL makes the debounced collector try an
        // auto-connect about 800 ms after construction.
        _serverUrlChanges.value = initialPanelUrl

        // debounce waits for URL_CHANGE_DEBOUNCE_MS of quiet, so typing "abc" quickly triggers one
        // attempt for "abc" rather than three. Blank URLs, or an already connected VPN, skip the
        // attempt.
        viewModelScope.launch {
            _serverUrlChanges
                .debounce(URL_CHANGE_DEBOUNCE_MS)
                .collect { url ->
                    if (url.isNotBlank() && !isVpnConnected.value) {
                        attemptAutoConnect(url)
                    }
                }
        }

        // Reflect any detected VPN connection in the auto-connect status.
        viewModelScope.launch {
            isVpnConnected.collect { connected ->
                if (connected) {
                    val currentStatus = uiState.vpnAutoConnectStatus
                    // Skips the write when the status is already Connected, so uiState is not
                    // reassigned needlessly.
                    if (currentStatus != VpnAutoConnectStatus.Connected) {
                        setAutoConnectStatus(VpnAutoConnectStatus.Connected)
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the callback registered in init. The polling job and the collectors end with
        // viewModelScope.
        connectivityManager.unregisterNetworkCallback(networkCallback)
        autoConnectJob?.cancel()
    }

    fun onServerUrlChange(value: String) {
        uiState = uiState.copy(serverUrl = value, errorMessage = null)
        // The field keeps the raw input for display, while preferences get the trimmed value.
        userPreferences.baseUrl = value.trim()
    }

    fun onPanelUrlChange(value: String) {
        uiState = uiState.copy(panelUrl = value, errorMessage = null)
        userPreferences.panelUrl = value.trim()
        // Feeding the debounced flow is what starts an auto-connect for the new panel URL.
        _serverUrlChanges.value = value.trim()
    }

    fun onUsernameChange(value: String) {
        uiState = uiState.copy(username = value, errorMessage = null)
    }

    fun onPasswordChange(value: String) {
        uiState = uiState.copy(password = value, errorMessage = null)
    }

    /** Called after the VPN consent Activity returns (granted or denied). */
    fun onVpnPrepareResult(granted: Boolean) {
        // Cleared first so the UI does not launch the consent screen again.
        _vpnPrepareIntent.value = null
        if (granted) {
            val url = uiState.panelUrl.trim()
            // After consent is granted, the whole flow restarts and refetches the servers, and
            // connectToServer then finds no pending consent.
            if (url.isNotBlank()) attemptAutoConnect(url)
        } else {
            setAutoConnectStatus(
                VpnAutoConnectStatus.Error("Consenso VPN negato")
            )
        }
    }

    /**
     * Holds the one running connect attempt, whether auto or external, so each new attempt can
     * cancel the previous one.
     */
    private var autoConnectJob: Job? = null


    /** Fetches the VPN servers and connects to the first one, unless a VPN is already up. */
    fun attemptAutoConnect(url: String) {
        // Cancelling first means that when URL changes come in quick succession, only the most
        // recent attempt can update the status.
        autoConnectJob?.cancel()
        autoConnectJob = viewModelScope.launch {
            if (isVpnConnected.value) {
                setAutoConnectStatus(VpnAutoConnectStatus.Connected)
                return@launch
            }

            val trimmed = url.trim()
            // Stored before the fetch, so preferences already hold this panel URL when the server
            // list is requested.
            userPreferences.panelUrl = trimmed
            setAutoConnectStatus(VpnAutoConnectStatus.Connecting("Recupero server VPN…"))

            getVpnServersUseCase()
                .onSuccess { servers ->
                    lastServers = servers
                    // Only the first server in the list is used; there is no fallback to later
                    // entries.
                    val server = servers.firstOrNull()
                    if (server == null) {
                        setAutoConnectStatus(
                            VpnAutoConnectStatus.Error("Nessun server VPN disponibile")
                        )
                        return@onSuccess
                    }
                    connectToServer(server)
                }
                .onFailure { e ->
                    Log.e(TAG, "getVpnServers failed", e)
                    setAutoConnectStatus(
                        VpnAutoConnectStatus.Error("Errore recupero server: ${e.localizedMessage ?: e.message}")
                    )
                }
        }
    }

    /** Starts the in-app VPN connection to [server] (requires VPN consent). */
    private fun connectToServer(server: VpnServer) {
        // A non-null intent means the user has not yet granted VPN permission to this app.
        val prepareIntent = openVpnManager.prepareIntent()
        if (prepareIntent != null) {
            // Expose to UI so it can launch the system consent screen.
            // State stays Preparing until onVpnPrepareResult is called.
            _vpnPrepareIntent.value = prepareIntent
            setAutoConnectStatus(VpnAutoConnectStatus.Preparing)
            return
        }

        setAutoConnectStatus(VpnAutoConnectStatus.Connecting("Connessione VPN in corso…"))
        openVpnManager.connect(server)
            .onSuccess {
                // A successful connect call only means the connection has started. Connected is
                // set later by the isVpnConnected collector when the library reports
                // LEVEL_CONNECTED.
                setAutoConnectStatus(VpnAutoConnectStatus.Connecting("Connessione VPN in corso…"))
            }
            .onFailure { e ->
                Log.e(TAG, "openVpnManager.connect failed", e)
                setAutoConnectStatus(
                    VpnAutoConnectStatus.Error("Errore connessione VPN: ${e.localizedMessage ?: e.message}")
                )
            }
    }

    /**
     * The single place where the auto-connect status changes. It keeps every other field of
     * uiState.
     */
    private fun setAutoConnectStatus(status: VpnAutoConnectStatus) {
        uiState = uiState.copy(vpnAutoConnectStatus = status)
    }

    /**
     * Offre una modalità VPN alternativa che usa un'app .ovpn già installata sul device.
     */
    fun connectWithExternalApp() {
        autoConnectJob?.cancel()
        autoConnectJob = viewModelScope.launch {
            // Uses the cached first server when there is one. Otherwise it fetches the list and
            // launches from inside the result callbacks, and the return@launch skips the launch at
            // the end.
            val server = lastServers.firstOrNull() ?: run {
                val url = uiState.panelUrl.trim()
                userPreferences.panelUrl = url
                setAutoConnectStatus(VpnAutoConnectStatus.Connecting("Recupero server VPN…"))
                val result = getVpnServersUseCase()
                result.onSuccess { servers ->
                    lastServers = servers
                    servers.firstOrNull()?.let { s -> launchExternalVpnIntent(s) }
                        ?: setAutoConnectStatus(VpnAutoConnectStatus.Error("Nessun server VPN disponibile per l'app esterna"))
                }.onFailure { e ->
                    Log.e(TAG, "connectWithExternalApp: getVpnServers failed", e)
                    setAutoConnectStatus(
                        VpnAutoConnectStatus.Error("Errore recupero server VPN: ${e.localizedMessage ?: e.message ?: e.javaClass.simpleName}")
                    )
                }
                return@launch
            }
            launchExternalVpnIntent(server)
        }
    }

    /**
     * A null intent means building the profile failed; buildExternalVpnIntent has already logged
     * the reason.
     */
    private fun launchExternalVpnIntent(server: VpnServer) {
        val intent = buildExternalVpnIntent(server)
        if (intent != null) {
            _externalVpnIntent.value = intent
        } else {
            setAutoConnectStatus(VpnAutoConnectStatus.Error("Errore preparazione file VPN"))
        }
    }

    /**
     * Called by the UI after it starts the activity, so the same intent is not started again.
     */
    fun onExternalVpnIntentConsumed() {
        _externalVpnIntent.value = null
    }

    private fun buildExternalVpnIntent(server: VpnServer): Intent? {
        return try {
            // ovpnFile is treated as Base64 text for the profile and decoded as UTF-8.
            val configText = String(Base64.decode(server.ovpnFile, Base64.DEFAULT), Charsets.UTF_8)
            // Spaces become underscores, then any character other than letters, digits,
            // underscore, dot or hyphen is removed. For example, "Rome 1/B" becomes "Rome_1B".
            val safeName = server.serverName.replace(" ", "_").replace(Regex("[^a-zA-Z0-9_.-]"), "")
            // The file is overwritten each time, so the same server name always reuses one cache
            // file.
            val file = File(context.cacheDir, "$safeName.ovpn")
            file.writeText(configText)
            // The authority must match the FileProvider declared in the manifest; if it does not,
            // the call throws and the catch returns null.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/x-openvpn-profile")
                // The read grant lets the receiving app open the content URI. NEW_TASK is included
                // because the intent may be started from a non-activity context.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } catch (e: Exception) {
            Log.e(TAG, "buildExternalVpnIntent failed", e)
            null
        }
    }

    fun tryAutoLogin(onSuccess: () -> Unit) {
        // Returns without any action unless both a username and a password are saved and not
        // blank.
        val savedUsername = userPreferences.username?.takeIf { it.isNotBlank() } ?: return
        val savedPassword = userPreferences.password?.takeIf { it.isNotBlank() } ?: return
        // Returns without action if the user has already typed in either field, so their input is
        // not overwritten.
        if (uiState.username.isNotBlank() || uiState.password.isNotBlank()) return

        uiState = uiState.copy(
            serverUrl = userPreferences.baseUrl?.takeIf { it.isNotBlank() } ?: uiState.serverUrl,
            username = savedUsername,
            password = savedPassword,
            isLoading = true,
            errorMessage = null
        )

        viewModelScope.launch {
            // Prima dell'auto-login con credenziali salvate, sincronizziamo
            // gli endpoint di login tramite heartbeat, come nel login manuale.
            val heartbeatResult = sendHeartbeatUseCase(
                username = savedUsername,
                vpnConnected = isVpnConnected.value
            )
            // A heartbeat failure is only logged; the login below still runs.
            heartbeatResult.onSuccess { response ->
                if (!response.loginEndpoints.isNullOrBlank()) {
                    userPreferences.loginEndpoints = response.loginEndpoints
                }
            }.onFailure { heartbeatError ->
                Log.w(TAG, "Heartbeat auto-login fallito", heartbeatError)
            }

            val result = loginUseCase(savedUsername, savedPassword)
            // isLoading is cleared before the success or failure branch, so the spinner stops in
            // both cases.
            uiState = uiState.copy(isLoading = false)
            result.onSuccess {
                onSuccess()
            }.onFailure { error ->
                uiState = uiState.copy(
                    errorMessage = error.localizedMessage ?: "Errore di login"
                )
            }
        }
    }
    /**
     * Checks are done in order (server URL, username, password) and stop at the first one that
     * fails, so only one error message shows at a time. The password is not trimmed, but the
     * username is.
     */
    fun login(onSuccess: () -> Unit) {
        val serverUrl = uiState.serverUrl.trim()
        val username = uiState.username.trim()
        val password = uiState.password

        if (serverUrl.isBlank()) {
            uiState = uiState.copy(errorMessage = "Inserisci l'URL del server")
            return
        }
        if (username.isBlank()) {
            uiState = uiState.copy(errorMessage = "Inserisci l'username")
            return
        }
        if (password.isBlank()) {
            uiState = uiState.copy(errorMessage = "Inserisci la password")
            return
        }

        uiState = uiState.copy(isLoading = true, errorMessage = null)

        viewModelScope.launch {
            // The current VPN state is sent with the heartbeat. If the VPN connects later, that
            // change does not reach this request.
            val heartbeatResult = sendHeartbeatUseCase(
                username = username,
                vpnConnected = isVpnConnected.value
            )
            heartbeatResult.onSuccess { response ->
                // Persist the login endpoints returned by the heartbeat
                // before attempting the login.
                if (!response.loginEndpoints.isNullOrBlank()) {
                    userPreferences.loginEndpoints = response.loginEndpoints
                }
            }.onFailure { heartbeatError ->
                // A failed heartbeat does not block the login: it proceeds
                // with the saved login URL, and the failure is logged.
                Log.w(TAG, "Heartbeat fallito, si prosegue con l'URL di login salvato", heartbeatError)
            }
            val result = loginUseCase(username, password)
            uiState = uiState.copy(isLoading = false)
            result.onSuccess {
                onSuccess()
            }.onFailure { error ->
                uiState = uiState.copy(
                    errorMessage = error.localizedMessage ?: "Errore di login"
                )
            }
        }
    }

    /**
     * The constants are private. DEFAULT_LOGIN_URL and DEFAULT_PANEL_URL are used in init only
     * when preferences hold no value or a blank one.
     */
    companion object {
        private const val URL_CHANGE_DEBOUNCE_MS = 800L
        private const val VPN_POLL_INTERVAL_MS = 3000L
        private const val TAG = "LoginViewModel"
        private const val DEFAULT_LOGIN_URL = "http://login.example:2805/"
        private const val DEFAULT_PANEL_URL = "http://panel.example:3456/"
    }
}
