/*
 * Manages a single OpenVPN tunnel through the ics-openvpn API, as a singleton whose state is
 * shared by all callers. initBackend stores the application context, restores the saved protocol
 * and registers a local broadcast receiver. connect then reads the .ovpn text for that protocol,
 * starts the VPN and polls the flag the receiver updates, until it reads CONNECTED or 20 seconds
 * pass. When the receiver sees a connected tunnel drop while shouldBeConnected is set,
 * scheduleReconnect retries connect with growing delays, up to five times. The disconnect methods
 * clear shouldBeConnected before sending a disconnect intent to OpenVPNService, so that pending
 * retries stop.
 */
package com.fenvoro.iptv.vpn

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNService
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * OpenVPN VPN Manager using ics-openvpn.
 * Loads the config from the app files dir if present, otherwise from assets.
 *
 * Protocol options:
 * - vpn_udp.ovpn: UDP
 * - vpn.ovpn: TCP
 */
object VpnManager {

    private const val TAG = "VpnManager"
    /**
     * Limit on consecutive retries from scheduleReconnect; reaching it clears shouldBeConnected
     * instead of launching another retry.
     */
    private const val MAX_RECONNECT_ATTEMPTS = 5

    /**
     * True only while the last broadcast state was "CONNECTED"; disconnect and a failed connect
     * also force it false, and connect polls it.
     */
    private var vpnConnected = false
    /**
     * Whether the tunnel is wanted; every delayed retry checks it before acting.
     */
    private var shouldBeConnected = false
    private var reconnectAttempts = 0
    private var statusReceiver: BroadcastReceiver? = null
    var appContext: Context? = null
        private set

    /**
     * "udp" selects vpn_udp.ovpn and any other value selects vpn.ovpn; the setter saves the value
     * only once appContext is set.
     */
    var selectedProtocol: String = "udp"
        set(value) {
            field = value
            appContext?.let {
                it.getSharedPreferences("fenvoro", Context.MODE_PRIVATE).edit().putString("vpn_protocol", value).apply()
            }
        }

    private var ovpnConfig: String? = null

    private fun loadConfig(context: Context): String {
        ovpnConfig = null                       // ← always re-read from disk
        if (ovpnConfig == null) {
            val fileName = if (selectedProtocol == "udp") "vpn_udp.ovpn" else "vpn.ovpn"
            val internalFile = java.io.File(context.filesDir, fileName)
            val stream: java.io.InputStream
            // A file with the same name in filesDir overrides the bundled asset; use closes the
            // reader, and with it either stream, after reading.
            if (internalFile.exists()) {
                android.util.Log.i(TAG, "Loading custom cert: $fileName")
                stream = java.io.FileInputStream(internalFile)
            } else {
                stream = context.assets.open(fileName)
            }
            ovpnConfig = stream.bufferedReader().use { it.readText() }
        }
        return ovpnConfig!!
    }

    /** Initialize the VPN backend (call once) */
    fun initBackend(context: Context) {
        appContext = context.applicationContext
        // The restored value passes through the setter, which writes it back now that appContext
        // is set.
        context.getSharedPreferences("fenvoro", Context.MODE_PRIVATE).getString("vpn_protocol", "udp")?.let { selectedProtocol = it }
        registerStatusReceiver(context.applicationContext)
    }

    private fun registerStatusReceiver(context: Context) {
        // Keeps repeated initBackend calls, for example from autoConnectIfNeeded, from registering
        // a second receiver.
        if (statusReceiver != null) return
        statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // Intents without a "state" extra leave the flag as it was.
                val state = intent?.getStringExtra("state") ?: return
                // The previous value is captured first, so only a change from connected to not
                // connected triggers a retry, not repeated non-connected states.
                val wasConnected = vpnConnected
                vpnConnected = state == "CONNECTED"
                Log.i(TAG, "OpenVPN state: $state, connected=$vpnConnected")

                // Auto-reconnect if we lost connection and user still wants it
                if (wasConnected && !vpnConnected && shouldBeConnected) {
                    Log.w(TAG, "VPN dropped unexpectedly, scheduling reconnect...")
                    scheduleReconnect()
                }
            }
        }
        // Registered on the in-process LocalBroadcastManager for the action "connectionState";
        // system-wide broadcasts do not reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver!!, IntentFilter("connectionState"))
    }

    fun isRegistered(context: Context): Boolean = true

    /** Connect VPN using the ics-openvpn library */
    suspend fun connect(context: Context): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val config = loadConfig(context)
                OpenVpnApi.startVpn(context, config, "SampleVpn-TCP", "", "")
                // Set only after startVpn returns; if startVpn throws, the catch leaves this flag
                // unchanged.
                shouldBeConnected = true

                var waited = 0
                // Checks every 500 ms, so at most 40 checks; on timeout waited equals 20000.
                while (!vpnConnected && waited < 20000) {
                    kotlinx.coroutines.delay(500)
                    waited += 500
                }

                Log.i(TAG, "OpenVPN connect result: connected=$vpnConnected (waited ${waited}ms)")
                // Only a connection resets the attempts, so reconnects that time out reach the limit.
                if (vpnConnected) { reconnectAttempts = 0; Result.success(Unit) } else Result.failure(Exception("OpenVPN timeout"))
            } catch (e: Exception) {
                Log.e(TAG, "OpenVPN connect failed: ${e.message}", e)
                vpnConnected = false
                Result.failure(e)
            }
        }
    }

    suspend fun autoConnectIfNeeded(context: Context): Result<Unit> {
        appContext = context.applicationContext
        initBackend(context)
        // The state is initialised again before each connect, so this is safe to call repeatedly.
        return connect(context)
    }

    /** Auto-reconnect with linear backoff (3s per attempt, capped at 15s) */
    private fun scheduleReconnect() {
        val ctx = appContext ?: return
        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            Log.e(TAG, "Max reconnect attempts ($MAX_RECONNECT_ATTEMPTS) reached, giving up")
            shouldBeConnected = false
            return
        }
        // The delay grows with the attempt count, so attempts 1 to 5 wait 3, 6, 9, 12 and 15 s.
        reconnectAttempts++
        val delaySec = min(reconnectAttempts * 3L, 15L)
        Log.i(TAG, "Reconnect attempt $reconnectAttempts in ${delaySec}s...")

        // Each retry runs in a new scope that no lifecycle cancels; only the flag check after the
        // delay stops it once disconnect has run.
        CoroutineScope(Dispatchers.IO).launch {
            kotlinx.coroutines.delay(delaySec * 1000)
            if (!shouldBeConnected) return@launch  // user disconnected while waiting
            if (vpnConnected) { reconnectAttempts = 0; return@launch } // already reconnected
            try {
                val result = connect(ctx)
                if (result.isSuccess) {
                    Log.i(TAG, "Reconnected successfully on attempt $reconnectAttempts")
                    reconnectAttempts = 0
                } else {
                    Log.w(TAG, "Reconnect attempt $reconnectAttempts failed")
                    // Each failed retry schedules the next one with a longer delay; after the
                    // fifth failure, the next call reaches the limit and clears shouldBeConnected.
                    if (shouldBeConnected && !vpnConnected) scheduleReconnect()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Reconnect error: ${e.message}")
                if (shouldBeConnected && !vpnConnected) scheduleReconnect()
            }
        }
    }

    /** Disconnect VPN */
    fun disconnect(context: Context) {
        try {
            // Cleared before the intent is sent, so a retry waiting in scheduleReconnect returns
            // after its delay.
            shouldBeConnected = false
            reconnectAttempts = 0
            val intent = Intent(context, OpenVPNService::class.java)
            intent.action = "de.blinkt.openvpn.DISCONNECT_VPN"
            // Any exception from startService is logged and not rethrown, and vpnConnected then
            // keeps its value.
            context.startService(intent)
            vpnConnected = false
            Log.i(TAG, "OpenVPN disconnected")
        } catch (e: Exception) {
            Log.e(TAG, "Disconnect failed: ${e.message}", e)
        }
    }

    /** Check if VPN permission is granted */
    fun prepareVpn(activity: Activity): Intent? {
        // Returns null when VPN permission is already granted; otherwise the activity must launch
        // the returned Intent for user consent before connect.
        return android.net.VpnService.prepare(activity)
    }

    fun isConnected(): Boolean = vpnConnected

    /**
     * Variant that uses the stored appContext, so it sends nothing if initBackend never ran; it
     * also clears the cached config but leaves reconnectAttempts unchanged.
     */
    fun disconnect() {
        shouldBeConnected = false
        vpnConnected = false
        ovpnConfig = null
        appContext?.let { ctx ->
            val intent = Intent(ctx, OpenVPNService::class.java).setAction("de.blinkt.openvpn.DISCONNECT_VPN")
            ctx.startService(intent)
        }
    }

    /**
     * Runs through scheduleReconnect, so the first try waits 3 s; if the tunnel is already up by
     * then, the task only resets the count.
     */
    fun reconnectVpn() {
        shouldBeConnected = true
        reconnectAttempts = 0
        scheduleReconnect()
    }
}
