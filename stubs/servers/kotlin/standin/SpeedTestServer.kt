/*
 * Stand-in for the public speed-test host the other version's settings measure against
 * (speedtest.tele2.net, port 80), which can't be reached here: /1MB.zip serves a megabyte of zeros
 * and /upload.php takes a body and tells its size. Port 80 needs the rights to listen on it.
 */
package standin

import com.sun.net.httpserver.HttpServer
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object SpeedTestServer {
    const val PORT = 80
    private const val MEGABYTE = 1_048_576

    private var server: HttpServer? = null
    val downloads = AtomicInteger()
    val uploadedBytes = AtomicLong()

    @Synchronized
    fun start() {
        if (server == null) server = listen(PORT) { ex ->
            when (ex.path) {
                "/1MB.zip" -> { downloads.incrementAndGet(); ex.send(200, "application/zip", ByteArray(MEGABYTE)) }
                "/upload.php" -> {
                    val size = ex.requestBody.readBytes().size.toLong()
                    uploadedBytes.addAndGet(size)
                    ex.send(200, "text/plain", size.toString().toByteArray())
                }
                else -> ex.send(404, "text/plain", "not found".toByteArray())
            }
        }
        downloads.set(0)
        uploadedBytes.set(0)
    }
}
