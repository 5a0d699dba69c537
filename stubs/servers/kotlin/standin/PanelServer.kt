/*
 * Stand-in for the panel, a server that commands the app's devices and can't be had here: plain,
 * so that the app's code runs. It listens on this machine on the port the app names (3456:
 * panel.example, iptv-panel.example, updates.example) and answers from stubs/servers/data/
 * panel.json: the heartbeat (recorded), the VPN certificates, the signed VPN server list, the
 * stats and the update files.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

object PanelServer {
    const val PORT = 3456

    private var server: HttpServer? = null

    /** What the panel answers with; tests may change it. */
    lateinit var data: JsonObject
        private set

    /** Every heartbeat received, oldest first. */
    val heartbeats: MutableList<JsonObject> = CopyOnWriteArrayList()

    @Synchronized
    fun start() {
        if (server == null) server = listen(PORT, ::handle)
        reset()
    }

    /** Back to the data file's answers, with no heartbeat recorded. */
    fun reset() {
        data = readJson("panel.json")
        heartbeats.clear()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.path
        when {
            path == "/api/heartbeat" && ex.requestMethod == "POST" -> heartbeat(ex)
            path.startsWith("/api/cert/") -> {
                val kind = path.removePrefix("/api/cert/vpn_black_").removeSuffix(".ovpn")
                ex.sendFile(data.getAsJsonObject("certs")?.str(kind), "application/x-openvpn-profile")
            }
            path == "/request_api.php" -> vpnServers(ex, ex.params())
            path == "/api/stats" -> ex.sendJson(200, obj(
                "ok" to true, "heartbeats" to heartbeats.size,
                "devices" to heartbeats.mapNotNull { it.str("username") }.distinct().size,
            ))
            path.startsWith("/files/") -> ex.sendFile(data.getAsJsonObject("files")?.str(path.removePrefix("/files/")), "application/vnd.android.package-archive")
            else -> ex.send(404, "text/plain", "not found".toByteArray())
        }
    }

    private fun heartbeat(ex: HttpExchange) {
        val request = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        heartbeats.add(request)
        val answer = JsonObject().apply {
            addProperty("ok", true)
            listOf("server_config", "home_endpoints", "login_endpoints", "vpn_protocol", "messages", "commands", "update")
                .forEach { key -> data.get(key)?.let { add(key, it) } }
            data.getAsJsonObject("accounts")?.get(request.str("username") ?: "")?.let { add("account", it) }
        }
        ex.sendJson(200, answer)
    }

    /** m=getvpnserver: sc must be md5(request salt + r); the answer is signed with md5(response salt + r + "-"). */
    private fun vpnServers(ex: HttpExchange, q: Map<String, String>) {
        val r = q["r"] ?: ""
        if (q["m"] != "getvpnserver" || q["sc"] != md5(data.str("request_salt") + r)) {
            return ex.sendJson(200, obj("status" to false))
        }
        val servers = data.getAsJsonArray("vpn_servers").map { s ->
            val o = s.asJsonObject.deepCopy()
            val ovpn = File(DATA_DIR, o.remove("ovpn").asString).readBytes()
            o.apply { addProperty("ovpnfile", Base64.getEncoder().encodeToString(ovpn)) }
        }
        ex.sendJson(200, obj("status" to true, "sc" to md5(data.str("response_salt") + r + "-")).apply {
            add("servers", JsonArray().also { a -> servers.forEach { a.add(it) } })
        })
    }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
