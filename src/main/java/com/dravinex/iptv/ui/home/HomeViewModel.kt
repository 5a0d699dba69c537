package com.dravinex.iptv.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.AppUpdateInfo
import com.dravinex.iptv.domain.usecase.GetLiveCategoriesUseCase
import com.dravinex.iptv.domain.usecase.GetLiveChannelsUseCase
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase
import com.dravinex.iptv.domain.usecase.GetVodUseCase
import com.dravinex.iptv.domain.usecase.SendHeartbeatUseCase
import com.dravinex.iptv.openvpn.OpenVpnManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import de.blinkt.openvpn.core.ConnectionStatus
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel della Home — gestisce info utente, preload e callback di rete VPN.
 * Usa OpenVpnManager per rilevare lo stato VPN reale via StateFlow.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getLiveCategories: GetLiveCategoriesUseCase,
    private val getLiveChannels: GetLiveChannelsUseCase,
    private val getVodUseCase: GetVodUseCase,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val contentCache: ContentCache,
    private val userPreferences: UserPreferences,
    private val sendHeartbeatUseCase: SendHeartbeatUseCase,
    @ApplicationContext context: Context,
    vpnManager: OpenVpnManager,
) : ViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"

        /**
         * Ricava il protocollo dal nome del profilo
         * (es. "profilo-TCP" → "TCP").
         * Ritorna "UDP" come default.
         */
        private fun resolveProtocol(profileName: String?): String {
            // A name containing both "TCP" and "UDP" resolves to "TCP", because TCP is tested
            // first. Matching ignores case, so "profile-tcp" also gives "TCP".
            if (profileName.isNullOrBlank()) return "UDP"
            val upper = profileName.uppercase()
            return when {
                "TCP" in upper -> "TCP"
                "UDP" in upper -> "UDP"
                else           -> "UDP"
            }
        }
    }

    /**
     * This must stay above _systemVpnConnected and isVpnConnected, whose initializers call
     * isVpnConnectedNow() and so read this field during construction.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val openVpnManager = vpnManager

    // Aggiornamento app ricevuto dall'heartbeat
    private val _pendingUpdate = MutableStateFlow<AppUpdateInfo?>(null)
    val pendingUpdate: StateFlow<AppUpdateInfo?> = _pendingUpdate.asStateFlow()

    /**
     * VPN connessa a livello di sistema operativo (rileva anche OpenVPN esterna).
     */
    private val _systemVpnConnected = MutableStateFlow(isVpnConnectedNow())

    /**
     * VPN connessa: OR tra sistema e stato in-app OpenVPN.
     * Aggiornata dal NetworkCallback e dallo stato di OpenVpnManager.
     */
    val isVpnConnected: StateFlow<Boolean> = combine(
        _systemVpnConnected,
        openVpnManager.connectionState,
    ) { systemVpn, openVpnState ->
        systemVpn || openVpnState.level == ConnectionStatus.LEVEL_CONNECTED
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = isVpnConnectedNow(),
    )

    /**
     * Protocollo VPN attivo ("UDP" / "TCP").
     * Inizializzato subito dal valore salvato nelle preferenze, poi aggiornato
     * quando cambia lo stato di connessione.
     */
    val activeVpnProtocol: StateFlow<String> = run {
        // While the in-app tunnel is connected, its profile name gives the protocol; otherwise the
        // stored preference (written by the heartbeat) is used, or "UDP".
        val initialProtocol = userPreferences.vpnProtocol?.takeIf { it.isNotBlank() } ?: "UDP"
        // _systemVpnConnected only triggers a recomputation here; its value is ignored.
        openVpnManager.connectionState.combine(
            _systemVpnConnected,
        ) { openVpnState, _ ->
            if (openVpnState.level == ConnectionStatus.LEVEL_CONNECTED) {
                resolveProtocol(openVpnState.connectedProfileName)
            } else {
                userPreferences.vpnProtocol?.takeIf { it.isNotBlank() } ?: "UDP"
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = initialProtocol,
        )
    }

    /**
     * Every callback recomputes the full state instead of using the network passed in, so a lost
     * VPN network reads false only if no other check still finds one.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = updateSystemVpn()
        override fun onLost(network: Network) = updateSystemVpn()
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
            updateSystemVpn()
    }

    /**
     * networkCallback must be initialized before this block, because it is registered here.
     */
    init {
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()
        // This only watches VPN-transport networks. A tunnel with no such network is picked up by
        // the interface scan the next time any of these callbacks fires.
        connectivityManager.registerNetworkCallback(request, networkCallback)
        preloadContent()
    }

    val username: String get() = userPreferences.username?.takeIf { it.isNotBlank() } ?: "demo"

    /** Data di scadenza dell'account, formattata. */
    val expiryDate: String get() = formatExpiry(userPreferences.expDate)

    /** Stato dell'account; "Attiva" se assente. */
    val accountStatus: String get() = userPreferences.accountStatus?.takeIf { it.isNotBlank() } ?: "Attiva"

    /** Indica se l'account è in prova. */
    val isTrial: String get() = when (userPreferences.isTrial?.lowercase()) {
        "1", "yes", "true" -> "SI"
        else -> "NO"
    }

    /** Connessioni attive dell'account. */
    val activeConnections: String get() = userPreferences.activeCons?.takeIf { it.isNotBlank() } ?: "0"

    /** Massimo connessioni configurate per l'account. */
    val maxConnections: String get() = userPreferences.maxConnections?.takeIf { it.isNotBlank() } ?: "1"

    /** Data creazione account, formattata se disponibile. */
    val createdAt: String get() = formatExpiry(userPreferences.createdAt)

    /** Ultimo heartbeat inviato (timestamp locale). */
    val lastHeartbeat: String
        get() {
            val ts = userPreferences.heartbeatLastTime
            // 0 means no heartbeat has been recorded. This value is in milliseconds, unlike the
            // expiry fields, which are in seconds.
            if (ts == 0L) return "Mai"
            val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            return fmt.format(Date(ts))
        }

    /** Invia un heartbeat manuale. */
    fun sendHeartbeat() {
        viewModelScope.launch {
            val openVpnState = openVpnManager.connectionState.value
            val vpnConnected = openVpnState.level == ConnectionStatus.LEVEL_CONNECTED
            // With no profile name this resolves to "UDP", even when OpenVPN is not connected.
            val protocol = resolveProtocol(openVpnState.connectedProfileName)
            // The protocol is saved before the request, so it is stored even if the heartbeat
            // fails.
            userPreferences.vpnProtocol = protocol
            sendHeartbeatUseCase(username, vpnConnected, protocol)
                .onSuccess { result -> _pendingUpdate.value = result.update }
                .onFailure { Log.w(TAG, "Heartbeat manuale fallito", it) }
        }
    }

    /** Consuma l'aggiornamento pendente. */
    fun consumeUpdate() { _pendingUpdate.value = null }

    private fun updateSystemVpn() {
        _systemVpnConnected.value = isVpnConnectedNow()
    }

    private fun isVpnConnectedNow(): Boolean {
        // Network attiva con flag VPN
        val viaActiveNetwork = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        )?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        // Qualsiasi network con flag VPN
        val viaAnyNetwork = connectivityManager.allNetworks.any { net ->
            connectivityManager.getNetworkCapabilities(net)
                ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
        // Fallback: controlla le interfacce di rete
        val viaInterface = hasVpnInterface()
        // Any single check is enough. The interface scan also catches VPNs that the connectivity
        // service does not report.
        return viaActiveNetwork || viaAnyNetwork || viaInterface
    }

    /**
     * Scansiona le interfacce di rete attive alla ricerca di tun/ppp/ipsec/vpn.
     */
    private fun hasVpnInterface(): Boolean = try {
        // A null enumeration or any exception from the scan counts as no VPN.
        NetworkInterface.getNetworkInterfaces()?.toList()?.any { iface ->
            iface.isUp && (
                iface.name.startsWith("tun") ||
                iface.name.startsWith("ppp") ||
                iface.name.startsWith("ipsec") ||
                iface.name.contains("vpn", ignoreCase = true)
            )
        } ?: false
    } catch (_: Exception) { false }

    private fun preloadContent() {
        viewModelScope.launch {
            // Each task checks its own Result, so a failed load leaves that cache field as it was.
            // awaitAll() suspends until all six loads finish.
            listOf(
                async { getLiveCategories().also { r -> if (r.isSuccess) contentCache.liveCategories = r.getOrThrow() } },
                async { getLiveChannels().also { r -> if (r.isSuccess) contentCache.liveChannels = r.getOrThrow() } },
                async { getVodUseCase.getCategories().also { r -> if (r.isSuccess) contentCache.vodCategories = r.getOrThrow() } },
                async { getVodUseCase.getStreams().also { r -> if (r.isSuccess) contentCache.vodStreams = r.getOrThrow() } },
                async { getSeriesUseCase.getCategories().also { r -> if (r.isSuccess) contentCache.seriesCategories = r.getOrThrow() } },
                async { getSeriesUseCase.getShows().also { r -> if (r.isSuccess) contentCache.seriesShows = r.getOrThrow() } },
            ).awaitAll()
            Log.d(TAG, "Preload completato")
        }
    }

    /**
     * This does not reset pendingUpdate or the VPN state.
     */
    fun logout() { userPreferences.clear(); contentCache.clear() }

    /** Converte un timestamp Unix (secondi) in DD/MM/YYYY. */
    private fun formatExpiry(exp: String?): String {
        // Example: "1700000000" seconds becomes 1,700,000,000,000 ms before formatting.
        if (exp.isNullOrBlank()) return "31/12/2026"
        return try {
            val date = Date(exp.toLong() * 1000)
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
        } catch (_: NumberFormatException) {
            // Any non-numeric input, such as a date that is already formatted, is returned
            // unchanged.
            exp // già formattato o valore inatteso: lo mostra così com'è
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The callback holds this ViewModel, so it must be unregistered here so that it does not
        // outlive the ViewModel.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
