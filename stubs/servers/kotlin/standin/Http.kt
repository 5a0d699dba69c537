/*
 * Shared plumbing of the server stand-ins (stubs/servers): the JDK's HttpServer on this machine,
 * where the hosts file of the test JVM points the servers' names.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** The stand-ins' data files; tests and StartApp run from the project folder. */
val DATA_DIR = File("stubs/servers/data")

internal val gson = Gson()

internal fun readJson(name: String): JsonObject = JsonParser.parseString(File(DATA_DIR, name).readText()).asJsonObject

internal fun listen(port: Int, handler: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50).apply {
        createContext("/") { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                ex.send(500, "text/plain", (e.message ?: e.toString()).toByteArray())
            } finally {
                ex.close()
            }
        }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-$port").apply { isDaemon = true } }
        start()
    }

/** The path with repeated slashes collapsed, as web servers treat them. */
internal val HttpExchange.path: String get() = requestURI.rawPath.replace(Regex("/{2,}"), "/")

/** Query parameters, and for a form POST the body's fields too. */
internal fun HttpExchange.params(): Map<String, String> {
    val body = if (requestMethod == "POST" && requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true)
        requestBody.readBytes().toString(Charsets.UTF_8) else ""
    return listOfNotNull(requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('=')
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
}

internal fun HttpExchange.send(status: Int, type: String, body: ByteArray) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

internal fun HttpExchange.sendJson(status: Int, json: JsonElement) =
    send(status, "application/json", gson.toJson(json).toByteArray())

internal fun HttpExchange.sendFile(name: String?, type: String) {
    val f = name?.let { File(DATA_DIR, it) }
    if (f == null || !f.isFile) send(404, "text/plain", "not found".toByteArray()) else send(200, type, f.readBytes())
}
