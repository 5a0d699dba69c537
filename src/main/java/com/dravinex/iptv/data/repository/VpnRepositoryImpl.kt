/*
 * Resolves a list of VPN servers by trying three sources in order and returning the first usable
 * one: TCP and UDP configs downloaded from the panel, then .ovpn files bundled in the app assets,
 * then a signed server-list request to the panel. Each config is carried as Base64 text inside
 * VpnServer, whether it came from network bytes or an asset stream. Panel downloads are also
 * written to the app's files directory as a side effect. The panel base URL comes from the stored
 * panel URL, then the stored base URL, then a fixed default, and the same URL feeds both network
 * steps.
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import android.util.Base64
import android.util.Log
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.model.VpnServer
import com.dravinex.iptv.domain.repository.VpnRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class VpnRepositoryImpl @Inject constructor(
    private val apiFactory: XtreamCodesApiFactory,
    private val userPreferences: UserPreferences,
    @ApplicationContext private val context: Context
) : VpnRepository {

    companion object {
        private const val TAG = "VpnRepositoryImpl"
    }

    /**
     * The first two sources never produce a failure result; only the third step can return
     * Result.failure, so a caller sees an error only when both the panel certs and the assets come
     * up empty.
     */
    override suspend fun getVpnServers(): Result<List<VpnServer>> = withContext(Dispatchers.IO) {
        val panelBaseUrl = userPreferences.panelUrl?.takeIf { it.isNotBlank() }
            ?: userPreferences.baseUrl?.takeIf { it.isNotBlank() }
            ?: "http://panel.example:3456/"

        // 1. Try panel certificates
        loadPanelCerts(panelBaseUrl)?.takeIf { it.isNotEmpty() }?.let { panelServers ->
            Log.i(TAG, "Returning ${panelServers.size} panel VPN server(s)")
            // return@withContext leaves the whole IO block, so the embedded and server-list steps
            // are skipped once both panel configs are in hand.
            return@withContext Result.success(panelServers)
        }

        // 2. Fallback to bundled .ovpn configs from assets
        val embedded = loadEmbeddedServers()
        if (embedded.isNotEmpty()) {
            Log.i(TAG, "Returning ${embedded.size} embedded VPN server(s)")
            return@withContext Result.success(embedded)
        }

        // 3. Panel VPN server list endpoint, signed with a random value and verified by the response signature
        try {
            val api = apiFactory.createPanelApi(panelBaseUrl)
            // rv is a random value from 5,000,000 to 13,378,599 inclusive. It is sent in plain as
            // r and mixed into both the request digest and the expected response digest, so a
            // response computed for a different rv fails the check below.
            val rv = (5000000 + SecureRandom().nextInt(8378600)).toString()
            // The request digest is the lowercase hex MD5 of the request salt followed by rv.
            val sc = md5("YOUR_PANEL_REQUEST_SALT$rv")
            val response = api.getVpnServers(sc = sc, r = rv)
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.status == true) {
                    // The panel must send back the MD5 of the response salt, rv and a trailing
                    // hyphen. The comparison ignores case, so an uppercase hex digest from the
                    // panel is also accepted.
                    if (body.sc.equals(md5("YOUR_PANEL_RESPONSE_SALT$rv-"), ignoreCase = true)) {
                        // Null names and config files become empty strings, and a missing servers
                        // list yields a successful empty list rather than a failure.
                        val servers = body.servers?.map { dto ->
                            VpnServer(dto.serverName ?: "", dto.ovpnFile ?: "", dto.credentials?.username, dto.credentials?.password, dto.flag)
                        } ?: emptyList()
                        Result.success(servers)
                    } else {
                        Result.failure(Exception("Risposta pannello non valida"))
                    }
                } else {
                    Result.failure(Exception("Errore pannello VPN"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A missing asset is simply skipped, so the list can hold zero, one or two entries, with TCP
     * before UDP.
     */
    private fun loadEmbeddedServers(): List<VpnServer> {
        val servers = mutableListOf<VpnServer>()
        readAssetBase64("vpn.ovpn")?.let { servers += VpnServer("Embedded TCP", it, null, null, null) }
        readAssetBase64("vpn_udp.ovpn")?.let { servers += VpnServer("Embedded UDP", it, null, null, null) }
        return servers
    }

    /**
     * Download TCP and UDP certificates from the panel's VPN cert endpoints (TCP first, UDP second).
     * Certificates are also saved to filesDir.
     */
    private suspend fun loadPanelCerts(baseUrl: String): List<VpnServer>? {
        // The two requests run one after the other and both must succeed, so a result with only
        // one protocol is never returned. Null tells the caller to fall back to the next source.
        return try {
            val api = apiFactory.createPanelApi(baseUrl)
            val tcpResp = api.getVpnCertTcp()
            val udpResp = api.getVpnCertUdp()
            if (!tcpResp.isSuccessful || !udpResp.isSuccessful) {
                Log.w(TAG, "Panel cert HTTP error: tcp=${tcpResp.code()} udp=${udpResp.code()}")
                return null
            }
            val tcpBytes = tcpResp.body()?.bytes()
            val udpBytes = udpResp.body()?.bytes()
            if (tcpBytes == null || udpBytes == null) {
                Log.w(TAG, "Panel cert response body was null")
                return null
            }
            // The files are written before the list is built, but a failed write is only logged
            // inside saveCert and does not stop the panel servers from being returned.
            saveCert("cert_dravinex_tcp.ovpn", tcpBytes)
            saveCert("cert_dravinex_udp.ovpn", udpBytes)
            listOf(
                VpnServer("Panel TCP", android.util.Base64.encodeToString(tcpBytes, android.util.Base64.DEFAULT), null, null, null),
                VpnServer("Panel UDP", android.util.Base64.encodeToString(udpBytes, android.util.Base64.DEFAULT), null, null, null)
            )
        } catch (e: Exception) {
            Log.w(TAG, "Panel cert download failed", e)
            null
        }
    }

    private fun saveCert(name: String, bytes: ByteArray) {
        try {
            File(context.filesDir, name).writeBytes(bytes)
            android.util.Log.d(TAG, "Saved cert: $name")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to save $name", e)
        }
    }

    private fun readAssetBase64(name: String): String? {
        return try {
            // use closes the asset stream even if reading fails. Only IOException, which covers a
            // missing asset, is turned into null.
            context.assets.open(name).use { Base64.encodeToString(it.readBytes(), Base64.DEFAULT) }
        } catch (e: IOException) {
            Log.w(TAG, "Asset $name not found", e)
            null
        }
    }

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each digest byte is formatted as two lowercase hex digits, so the 16-byte MD5 becomes a
        // 32-character string.
        return md.digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
