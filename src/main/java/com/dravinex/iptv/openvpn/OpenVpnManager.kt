/*
 * Wraps the embedded OpenVPN library so the app can start and stop a tunnel for a VpnServer and
 * watch its progress through one StateFlow. On construction it registers in-process listeners with
 * VpnStatus and binds the status service, so updates can arrive by both paths; both feed the same
 * private helpers, which copy the shared state. connect decodes the base64 .ovpn, parses it into a
 * profile, applies credentials, saves it, creates notification channels, launches the tunnel and
 * then publishes a LEVEL_START state. disconnect publishes a not-connected state at once, then
 * asks the OpenVPN service to stop through a temporary binding, falling back to the DisconnectVPN
 * activity. VPN consent is exposed through prepareIntent and isPrepared; connect does not request
 * it.
 */
package com.dravinex.iptv.openvpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.util.Base64
import android.util.Log

import com.dravinex.iptv.domain.model.VpnServer

import dagger.hilt.android.qualifiers.ApplicationContext

import de.blinkt.openvpn.R
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.activities.DisconnectVPN
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.IServiceStatus
import de.blinkt.openvpn.core.IStatusCallbacks
import de.blinkt.openvpn.core.LogItem
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNStatusService
import de.blinkt.openvpn.core.PasswordCache
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus

import java.io.StringReader

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Hilt keeps one instance, so init registers the listeners and binds the status service once;
 * nothing in this class removes them, so they live as long as the instance.
 */
@Singleton
class OpenVpnManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val TAG = "OpenVpnManager"
    }

    /**
     * Listener and callback writes use update with copy, which is atomic and so safe from binder
     * threads; connect and disconnect replace the whole value instead.
     */
    private val _connectionState = MutableStateFlow(OpenVpnConnectionState())
    val connectionState: StateFlow<OpenVpnConnectionState> = _connectionState.asStateFlow()

    private var statusService: IServiceStatus? = null

    /**
     * Receives state pushes directly from VpnStatus in this process, alongside the AIDL callback
     * below.
     */
    private val stateListener = object : VpnStatus.StateListener {
        override fun updateState(
            state: String,
            logmessage: String,
            localizedResId: Int,
            level: ConnectionStatus,
            intent: Intent?
        ) {
            // Prefers the readable log message and falls back to the state keyword when it is
            // blank: logmessage "" with state "CONNECTED" yields "CONNECTED".
            updateStateInternal(logmessage.ifBlank { state }, level)
        }

        override fun setConnectedVPN(uuid: String) {
            updateConnectedProfile(uuid)
        }
    }

    /**
     * Only the first two arguments are kept, and they replace the previous counters rather than
     * being added to them.
     */
    private val byteCountListener = VpnStatus.ByteCountListener { inBytes, outBytes, _, _ ->
        updateBytesInternal(inBytes, outBytes)
    }

    /**
     * Remote counterpart of the listeners above, registered with the status service once it is
     * bound.
     */
    private val statusCallback = object : IStatusCallbacks.Stub() {
        override fun updateStateString(
            state: String?,
            logmessage: String?,
            localizedResId: Int,
            level: ConnectionStatus?,
            intent: Intent?
        ) {
            // Null-tolerant text choice: a non-blank logmessage wins, a blank one falls back to
            // state, and if both are null the text is "". A null level becomes LEVEL_NOTCONNECTED,
            // which also clears the profile fields.
            updateStateInternal(logmessage?.ifBlank { state } ?: state ?: "", level ?: ConnectionStatus.LEVEL_NOTCONNECTED)
        }

        override fun updateByteCount(inBytes: Long, outBytes: Long) {
            updateBytesInternal(inBytes, outBytes)
        }

        override fun connectedVPN(uuid: String?) {
            uuid?.let { updateConnectedProfile(it) }
        }

        // Profile version changes and log items are not reflected in the state.
        override fun notifyProfileVersionChanged(uuid: String?, profileversion: Int) {}
        override fun newLogItem(logItem: LogItem?) {}
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = IServiceStatus.Stub.asInterface(service)
            statusService = binder
            try {
                // Once registered, the service pushes updates to statusCallback; if this throws,
                // only the in-process listeners keep the state current.
                binder.registerStatusCallback(statusCallback)
            } catch (e: RemoteException) {
                // ignore
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Dropped when the service process goes away, until the system reconnects the binding.
            statusService = null
        }
    }

    /**
     * With both sources active, the same update can arrive twice; each one just rewrites the same
     * fields, so duplicates are harmless.
     */
    init {
        VpnStatus.addStateListener(stateListener)
        VpnStatus.addByteCountListener(byteCountListener)
        val intent = Intent(context, OpenVPNStatusService::class.java)
        // BIND_AUTO_CREATE starts the status service if it is not running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Only LEVEL_NOTCONNECTED clears the profile identity. For example, LEVEL_CONNECTED keeps the
     * uuid set by connect, while LEVEL_NOTCONNECTED sets both name and uuid to null.
     */
    private fun updateStateInternal(text: String, level: ConnectionStatus) {
        val isNotConnected = level == ConnectionStatus.LEVEL_NOTCONNECTED
        _connectionState.update { it.copy(
            statusText = text,
            level = level,
            connectedProfileName = if (isNotConnected) null else it.connectedProfileName,
            connectedProfileUuid = if (isNotConnected) null else it.connectedProfileUuid
        ) }
    }

    private fun updateConnectedProfile(uuid: String) {
        // An unknown uuid gives a null name, but the uuid is still stored.
        val profileName = ProfileManager.getInstance(context).profiles.find { it.uuidString == uuid }?.mName
        _connectionState.update { it.copy(
            connectedProfileUuid = uuid,
            connectedProfileName = profileName
        ) }
    }

    private fun updateBytesInternal(inBytes: Long, outBytes: Long) {
        _connectionState.update { it.copy(
            bytesIn = inBytes,
            bytesOut = outBytes
        ) }
    }

    /**
     * Returns the system consent Intent to launch when the user has not yet granted VPN
     * permission, or null when it is already granted.
     */
    fun prepareIntent(): Intent? = VpnService.prepare(context)

    /**
     * Calls prepare on each check, so the result reflects whether consent is currently granted.
     */
    fun isPrepared(): Boolean = prepareIntent() == null

    /**
     * Costruisce un VpnProfile a partire dal base64 del .ovpn e avvia la connessione
     * tramite il meccanismo nativo OpenVPN (VPNLaunchHelper).
     */
    fun connect(server: VpnServer): Result<Unit> {
        // Any exception from decoding, parsing, saving or launching becomes Result.failure and is
        // logged in onFailure. The state is assigned last, so a failure leaves it unchanged.
        return runCatching {
            Log.d(TAG, "connect() called for ${server.serverName}")
            // Invalid base64 throws here and ends in a failed Result before any profile work.
            val ovpnConfig = String(Base64.decode(server.ovpnFile, Base64.DEFAULT), Charsets.UTF_8)
            Log.d(TAG, "decoded .ovpn length=${ovpnConfig.length}")

            val cp = ConfigParser()
            cp.parseConfig(StringReader(ovpnConfig))

            // The authentication type at this point comes from the parsed config; the credential
            // block below may overwrite it.
            val profile = cp.convertProfile()
            Log.d(TAG, "profile parsed: uuid=${profile.uuidString}, initial authType=${profile.mAuthenticationType}")
            // This name is what updateConnectedProfile later finds when it looks up the profile by
            // uuid.
            profile.mName = server.serverName

            // Imposta i valori di username/password forniti dall'utente
            val username = server.username?.trim()
            // Values are trimmed first, so whitespace-only credentials count as absent in the
            // isNullOrEmpty checks.
            val password = server.password?.trim()

            if (!username.isNullOrEmpty()) {
                profile.mUsername = username
                Log.d(TAG, "username set")
            }
            if (!password.isNullOrEmpty()) {
                profile.mPassword = password
                // The password is also cached under this profile's uuid with the AUTHPASSWORD
                // type, in addition to being stored on the profile.
                PasswordCache.setCachedPassword(profile.uuidString, PasswordCache.AUTHPASSWORD, password)
                Log.d(TAG, "password set (length=${password.length})")
            }

            // Se sono disponibili entrambe le credenziali e il profilo non è
            // configurato per certificato, forza userpass.
            if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                // Forcing applies only when both credentials are present. Certificate and PKCS12
                // types, with or without user/password, keep their value and any other type
                // becomes TYPE_USERPASS.
                val isCertBased = profile.mAuthenticationType == VpnProfile.TYPE_CERTIFICATES ||
                    profile.mAuthenticationType == VpnProfile.TYPE_PKCS12 ||
                    profile.mAuthenticationType == VpnProfile.TYPE_USERPASS_CERTIFICATES ||
                    profile.mAuthenticationType == VpnProfile.TYPE_USERPASS_PKCS12
                if (!isCertBased) {
                    profile.mAuthenticationType = VpnProfile.TYPE_USERPASS
                    Log.d(TAG, "forced auth type to TYPE_USERPASS because credentials are provided")
                }
            }

            // Salva il profilo tramite ProfileManager
            val profileManager = ProfileManager.getInstance(context)
            // The profile is added to the manager's list before saveProfileList runs, so the saved
            // list includes it; saveProfile writes the profile itself.
            profileManager.addProfile(profile)
            ProfileManager.saveProfile(context, profile)
            profileManager.saveProfileList(context)
            Log.d(TAG, "profile saved with version=${profile.mVersion}")

            // Crea i canali di notificazione
            createNotificationChannels()

            // Notification channels are created just before this call, so on Android O and later
            // any notifications posted during startup have a channel.
            VPNLaunchHelper.startOpenVpn(profile, context, "DraviNex VPN", true)

            Log.d(TAG, "startOpenVpn() invoked")

            // Publishes a LEVEL_START state with zeroed counters and the server's name right after
            // launch; later updates from the listener or callback replace the text and level.
            _connectionState.value = OpenVpnConnectionState(
                statusText = "Connessione in corso...",
                level = ConnectionStatus.LEVEL_START,
                connectedProfileName = server.serverName,
                connectedProfileUuid = profile.uuidString,
                bytesIn = 0L,
                bytesOut = 0L
            )
        }.onFailure { error ->
            Log.e(TAG, "connect() failed", error)
        }
    }

    /**
     * Disconnette la VPN tramite OpenVPNService.
     */
    fun disconnect() {
        Log.d(TAG, "disconnect() requested")

        // The state is cleared before the service confirms the stop, and later status updates can
        // still overwrite it.
        _connectionState.value = OpenVpnConnectionState(
            statusText = "Disconnesso",
            level = ConnectionStatus.LEVEL_NOTCONNECTED,
            connectedProfileName = null,
            connectedProfileUuid = null,
            bytesIn = 0L,
            bytesOut = 0L
        )

        // Connessione temporanea al servizio per inviare lo stop
        val serviceIntent = Intent(context, OpenVPNService::class.java)
        serviceIntent.action = "de.blinkt.openvpn.START_SERVICE"

        // One-shot binding: it issues the stop, then unbinds itself whether or not the stop
        // succeeded.
        val disconnectConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val internalService = IOpenVPNServiceInternal.Stub.asInterface(service)
                try {
                    internalService.stopVPN(false)
                    Log.d(TAG, "stopVPN(false) called via AIDL")
                } catch (e: RemoteException) {
                    Log.e(TAG, "stopVPN() failed", e)
                    // Fallback: avvia DisconnectVPN activity
                    fallbackDisconnect()
                }
                // Unbinding twice throws IllegalArgumentException, which is ignored here.
                try { context.unbindService(this) } catch (_: IllegalArgumentException) {}
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }

        try {
            // When bindService returns false, disconnectConnection is never called, so the
            // fallback runs instead. Exceptions thrown by the bind also go to the fallback.
            val bound = context.bindService(serviceIntent, disconnectConnection, Context.BIND_AUTO_CREATE)
            if (!bound) {
                Log.w(TAG, "bindService returned false, falling back to DisconnectVPN")
                fallbackDisconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "bindService for disconnect failed", e)
            fallbackDisconnect()
        }
    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK. Failures are
     * only logged, so disconnect never throws.
     */
    private fun fallbackDisconnect() {
        // Usa DisconnectVPN activity nativa come fallback
        try {
            val intent = Intent(context, DisconnectVPN::class.java)
            intent.action = "de.blinkt.openvpn.DISCONNECT_VPN"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.d(TAG, "fallback DisconnectVPN started")
        } catch (e: Exception) {
            Log.e(TAG, "fallback disconnect failed", e)
        }
    }

    /**
     * Crea i canali di notificazione usati da OpenVPN.
     */
    private fun createNotificationChannels() {
        // Notification channels exist only from API 26, so on older releases this returns without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel whose id already exists only updates its name and description, so
        // calling this on every connect is harmless.
        val bgChannel = NotificationChannel(
            "openvpn_bg",
            context.getString(R.string.channel_name_background),
            NotificationManager.IMPORTANCE_MIN
        )
        bgChannel.description = context.getString(R.string.channel_description_background)
        bgChannel.enableLights(false)
        bgChannel.lightColor = android.graphics.Color.DKGRAY
        nm.createNotificationChannel(bgChannel)

        // The status channel uses low importance with blue lights.
        val statusChannel = NotificationChannel(
            "openvpn_newstat",
            context.getString(R.string.channel_name_status),
            NotificationManager.IMPORTANCE_LOW
        )
        statusChannel.description = context.getString(R.string.channel_description_status)
        statusChannel.enableLights(true)
        statusChannel.lightColor = android.graphics.Color.BLUE
        nm.createNotificationChannel(statusChannel)

        // Highest importance of the three, with vibration enabled.
        val userReqChannel = NotificationChannel(
            "openvpn_userreq",
            context.getString(R.string.channel_name_userreq),
            NotificationManager.IMPORTANCE_HIGH
        )
        userReqChannel.description = context.getString(R.string.channel_description_userreq)
        userReqChannel.enableVibration(true)
        userReqChannel.lightColor = android.graphics.Color.CYAN
        nm.createNotificationChannel(userReqChannel)
    }
}
