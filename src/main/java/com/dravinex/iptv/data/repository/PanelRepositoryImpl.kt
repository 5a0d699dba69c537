/*
 * Sends a heartbeat to a panel server and mirrors the reply into UserPreferences. sendHeartbeat
 * picks the panel URL from preferences and builds a HeartbeatRequest from the caller's username,
 * the VPN state, the device name and the app version. It posts this through an API created by
 * XtreamCodesApiFactory, on the IO dispatcher. On a successful reply with a body, it first writes
 * server settings, account fields and JSON copies of messages, commands and update into
 * preferences, then maps the same body into domain objects. HTTP errors and empty bodies return
 * Result.failure before any preference is written.
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.model.HeartbeatRequest
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.model.AccountInfo
import com.dravinex.iptv.domain.model.AppUpdateInfo
import com.dravinex.iptv.domain.model.HeartbeatResult
import com.dravinex.iptv.domain.model.RemoteCommand
import com.dravinex.iptv.domain.repository.PanelRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class PanelRepositoryImpl @Inject constructor(
    private val apiFactory: XtreamCodesApiFactory,
    private val userPreferences: UserPreferences,
    @ApplicationContext private val context: Context
) : PanelRepository {

    private val gson = Gson()

    companion object {
        private const val TAG = "PanelRepositoryImpl"
        private const val DEFAULT_PANEL_URL = "http://panel.example:3456/"
        // Sent unchanged as appType and line in every heartbeat request.
        private const val APP_TYPE = "embedded"
        private const val LINE = "ita"
    }

    /**
     * Invia il heartbeat al pannello e salva serverConfig/account
     * dalla risposta. In caso di errore ritorna Result.failure (senza throw).
     */
    override suspend fun sendHeartbeat(
        username: String,
        vpnConnected: Boolean,
        vpnProtocol: String?
    ): Result<HeartbeatResult> = withContext(Dispatchers.IO) {
        // URL del pannello: panelUrl, poi baseUrl, poi quello di default (stringhe vuote ignorate).
        val panelUrl = userPreferences.panelUrl?.takeIf { it.isNotBlank() }
            ?: userPreferences.baseUrl?.takeIf { it.isNotBlank() }
            ?: DEFAULT_PANEL_URL

        // Falls back to "unknown" both when versionName is null and when the package lookup
        // throws, so a version problem never stops the heartbeat.
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        } catch (e: Exception) {
            Log.w(TAG, "Unable to read app version", e)
            "unknown"
        }

        // The VPN protocol is uppercased here, so "wireguard" becomes "WIREGUARD"; device joins
        // manufacturer and model with a space.
        val request = HeartbeatRequest(
            username = username,
            device = "${Build.MANUFACTURER} ${Build.MODEL}",
            appVersion = appVersion,
            appType = APP_TYPE,
            line = LINE,
            vpnConnected = vpnConnected,
            vpnProtocol = vpnProtocol?.uppercase()
        )

        try {
            // The API is created on each call from the resolved URL, so a changed panelUrl takes
            // effect on the next heartbeat.
            val api = apiFactory.createPanelApi(panelUrl)
            val response = api.heartbeat(request)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // apiServer is stored whenever it is present, even if blank. streamServer
                    // below is kept only when non-blank, so an empty streamServer never overwrites
                    // a stored one.
                    body.serverConfig?.apiServer?.let { userPreferences.apiServer = it }
                    body.serverConfig?.streamServer
                        ?.takeIf { it.isNotBlank() }
                        ?.let { userPreferences.streamServer = it }
                    body.loginEndpoints?.let { userPreferences.loginEndpoints = it }
                    // Protocollo VPN dal backend se presente, altrimenti quello locale.
                    (body.vpnProtocol?.takeIf { it.isNotBlank() } ?: vpnProtocol?.uppercase())?.let {
                        userPreferences.vpnProtocol = it
                    }
                    // Each account field is written only when non-null, so a missing field keeps
                    // the previously stored value; the whole account is also stored as JSON.
                    body.account?.let { acc ->
                        acc.status?.let { userPreferences.accountStatus = it }
                        acc.expDate?.let { userPreferences.expDate = it }
                        acc.isTrial?.let { userPreferences.isTrial = it }
                        acc.activeCons?.let { userPreferences.activeCons = it }
                        acc.maxConnections?.let { userPreferences.maxConnections = it }
                        acc.createdAt?.let { userPreferences.createdAt = it }
                        userPreferences.heartbeatClientData = gson.toJson(acc)
                    }
                    // Messages, commands and update are overwritten only when the body carries
                    // them; an absent entry leaves the old JSON in place rather than clearing it.
                    body.messages?.let { msgs ->
                        userPreferences.heartbeatMessages = gson.toJson(msgs)
                    }
                    body.commands?.let { cmds ->
                        userPreferences.heartbeatCommands = gson.toJson(cmds)
                    }
                    body.update?.let { upd ->
                        userPreferences.heartbeatUpdate = gson.toJson(upd)
                    }
                    // Set only after a successful reply with a body, so it marks the last
                    // heartbeat that actually updated preferences.
                    userPreferences.heartbeatLastTime = System.currentTimeMillis()

                    Log.i(TAG, "Heartbeat OK: apiServer=${body.serverConfig?.apiServer}, loginEndpoints=${body.loginEndpoints}")

                    // The result is built from the body, not from preferences, so it holds only
                    // what this reply carried. Null messages and commands become empty lists, and
                    // messages whose text is null are dropped.
                    Result.success(
                        HeartbeatResult(
                            apiServer = body.serverConfig?.apiServer,
                            streamServer = body.serverConfig?.streamServer,
                            loginEndpoints = body.loginEndpoints,
                            update = body.update?.let {
                                // force is true only when the backend sent true; null and false
                                // both map to false.
                                AppUpdateInfo(
                                    version = it.version,
                                    url = it.url,
                                    size = it.size,
                                    force = it.force == true
                                )
                            },
                            messages = body.messages?.mapNotNull { it.message } ?: emptyList(),
                            commands = body.commands?.map {
                                RemoteCommand(id = it.id, action = it.action, payload = it.payload)
                            } ?: emptyList(),
                            account = body.account?.let { acc ->
                                AccountInfo(
                                    username = acc.username,
                                    status = acc.status,
                                    expDate = acc.expDate,
                                    isTrial = acc.isTrial,
                                    activeCons = acc.activeCons,
                                    maxConnections = acc.maxConnections,
                                    createdAt = acc.createdAt,
                                    message = acc.message
                                )
                            }
                        )
                    )
                } else {
                    // An empty successful body counts as a failure and writes nothing, not even
                    // heartbeatLastTime.
                    Result.failure(Exception("Heartbeat body vuoto"))
                }
            } else {
                // The status code goes into the message, so a 503 reply gives "Heartbeat HTTP
                // 503".
                Result.failure(Exception("Heartbeat HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            // Errors from creating the API, from the network call or from the preference writes
            // all end here and are returned, not rethrown.
            Log.w(TAG, "Heartbeat failed", e)
            Result.failure(e)
        }
    }
}
