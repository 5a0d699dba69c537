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
        private const val APP_TYPE = "embedded"
        private const val LINE = "ita"
    }

    /**
     * Invia il heartbeat al pannello e salva serverConfig/account
     * dalla risposta. In caso di errore ritorna Result.failure (senza throw).
     */
    override suspend fun sendHeartbeat(
        username: String?,
        vpnConnected: Boolean,
        vpnProtocol: String?
    ): Result<HeartbeatResult> = withContext(Dispatchers.IO) {
        // URL del pannello: panelUrl, poi baseUrl, poi quello di default (stringhe vuote ignorate).
        val panelUrl = userPreferences.getPanelUrl()?.takeIf { it.isNotBlank() }
            ?: userPreferences.getBaseUrl()?.takeIf { it.isNotBlank() }
            ?: DEFAULT_PANEL_URL

        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        } catch (e: Exception) {
            Log.w(TAG, "Unable to read app version", e)
            "unknown"
        }

        val request = HeartbeatRequest(
            panelUsername = username,
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            appVersion = appVersion,
            appType = APP_TYPE,
            line = LINE,
            vpnConnected = vpnConnected,
            uptimeSeconds = 0L,
            bytesTransferred = 0L,
            vpnProtocol = vpnProtocol?.uppercase()
        )

        try {
            val api = apiFactory.createPanelApi(panelUrl)
            val response = api.heartbeat(request)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    body.serverConfig?.apiServer?.let { userPreferences.setApiServer(it) }
                    body.serverConfig?.streamServer
                        ?.takeIf { it.isNotBlank() }
                        ?.let { userPreferences.setStreamServer(it) }
                    body.loginEndpoints?.let { userPreferences.setLoginEndpoints(it) }
                    // Protocollo VPN dal backend se presente, altrimenti quello locale.
                    (body.vpnProtocol?.takeIf { it.isNotBlank() } ?: vpnProtocol?.uppercase())?.let {
                        userPreferences.setVpnProtocol(it)
                    }
                    body.account?.let { acc ->
                        acc.status?.let { userPreferences.setAccountStatus(it) }
                        acc.expDate?.let { userPreferences.setExpDate(it) }
                        acc.isTrial?.let { userPreferences.setTrial(it) }
                        acc.activeCons?.let { userPreferences.setActiveCons(it) }
                        acc.maxConnections?.let { userPreferences.setMaxConnections(it) }
                        acc.createdAt?.let { userPreferences.setCreatedAt(it) }
                        userPreferences.setHeartbeatClientData(gson.toJson(acc))
                    }
                    body.messages?.let { msgs ->
                        userPreferences.setHeartbeatMessages(gson.toJson(msgs))
                    }
                    body.commands?.let { cmds ->
                        userPreferences.setHeartbeatCommands(gson.toJson(cmds))
                    }
                    body.update?.let { upd ->
                        userPreferences.setHeartbeatUpdate(gson.toJson(upd))
                    }
                    userPreferences.setHeartbeatLastTime(System.currentTimeMillis())

                    Log.i(TAG, "Heartbeat OK: apiServer=${body.serverConfig?.apiServer}, loginEndpoints=${body.loginEndpoints}")

                    Result.success(
                        HeartbeatResult(
                            apiServer = body.serverConfig?.apiServer,
                            streamServer = body.serverConfig?.streamServer,
                            loginEndpoints = body.loginEndpoints,
                            update = body.update?.let {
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
                            client = body.account?.let { acc ->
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
                    Result.failure(Exception("Heartbeat body vuoto"))
                }
            } else {
                Result.failure(Exception("Heartbeat HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Heartbeat failed", e)
            Result.failure(e)
        }
    }
}
