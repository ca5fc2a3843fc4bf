// Stand-in for the app's servers in tests and the start: one loopback HTTP address serves the shop API, couriers,
// stock service, donation API, uploads and placeholder images (Shop), and forwards /socket.io/ to a netty-socketio
// chat server that the app's socket.io client reaches over long-polling.
package com.pelnorel.standin

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.Transport
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.concurrent.thread

/** One request: its path, `token` header, and the fields of its query and form or multipart body. */
class Req(ex: HttpExchange) {
    val path: String = ex.requestURI.path
    val token: String? = ex.requestHeaders.getFirst("token")
    val form = HashMap<String, String>()
    val files = HashMap<String, Pair<String, ByteArray>>()
    val multipart: Boolean

    init {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        multipart = type.startsWith("multipart/")
        ex.requestURI.rawQuery?.let { decode(it) }
        if (multipart) {
            for (part in String(body, Charsets.ISO_8859_1).split("--" + type.substringAfter("boundary=").trim('"'))) {
                val head = part.substringBefore("\r\n\r\n", "")
                val name = head.substringAfter("; name=\"", "").substringBefore('"')
                if (name.isEmpty()) continue
                val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                if ("filename=\"" in head) files[name] = head.substringAfter("filename=\"").substringBefore('"') to data
                else form[name] = String(data, Charsets.UTF_8)
            }
        } else if ("urlencoded" in type) decode(String(body, Charsets.UTF_8))
    }

    private fun decode(s: String) = s.split('&').filter { it.isNotEmpty() }.forEach {
        form[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    operator fun get(key: String) = form[key] ?: ""
}

class StandInServer private constructor(httpPort: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 0)
    private val pool = Executors.newCachedThreadPool()
    private val chatPort = ServerSocket(0).use { it.localPort }
    private val chat = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; port = chatPort; setTransports(Transport.POLLING) })
    private val gson = Gson()

    /** The value for the setting `pelnorel.server`. */
    val url = "http://127.0.0.1:${http.address.port}"
    val shop = Shop(url)

    init {
        chat.addEventListener("add user", String::class.java) { client, id, _ -> client.joinRoom(id) }
        chat.addEventListener("join", Map::class.java) { client, data, _ -> client.joinRoom("${data["room"]}"); client.sendEvent("join", data) }
        shop.emit = { room, data -> chat.getRoomOperations(room).sendEvent("message", data) }
        chat.start()
        http.createContext("/") { handle(it) }
        http.createContext("/socket.io/") { forward(it) }
        http.executor = pool
        http.start()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
        // netty's graceful shutdown takes seconds; the next server runs on other ports meanwhile
        thread(isDaemon = true) { chat.stop() }
    }

    private fun handle(ex: HttpExchange) {
        val r = Req(ex)
        val p = r.path
        var code = 200
        var type = "application/json"
        val body = when {
            // Any .wav path under /static/ is answered with generated silence and no stored audio
            // is read; its length in milliseconds is the number after the last '-', so
            // clip-1500.wav gives 12000 one-byte samples.
            p.startsWith("/static/") && p.endsWith(".wav") -> { type = "audio/wav"; wav(p.substringAfterLast('-').removeSuffix(".wav").toInt()) }
            // Every other /static/ path gets a 48-pixel solid square built from the path's hash,
            // so this stub never answers 404 for a picture.
            p.startsWith("/static/") -> { type = "image/png"; png(p) }
            p.startsWith("/files/") -> { type = "image/jpeg"; synchronized(shop) { shop.files[p.substring(7)] } ?: ByteArray(0).also { code = 404 } }
            else -> try {
                gson.toJson(synchronized(shop) { shop.call(r) } ?: mapOf("code" to 404, "msg" to "Tidak ditemukan").also { code = 404 })
            } catch (e: Fail) {
                println("[stand-in] $p: ${e.code} ${e.message}")
                // Retrofit callers read the outcome from the body; the upload service only from the HTTP status
                if (r.multipart) code = e.code
                gson.toJson(mapOf("code" to e.code, "msg" to e.message))
            } catch (e: Exception) {
                e.printStackTrace()
                code = 500
                gson.toJson(mapOf("code" to 500, "msg" to "$e"))
            }.toByteArray()
        }
        send(ex, code, type, body)
    }

    private fun forward(ex: HttpExchange) {
        val c = URL("http://127.0.0.1:$chatPort${ex.requestURI}").openConnection() as HttpURLConnection
        c.requestMethod = ex.requestMethod
        ex.requestHeaders.getFirst("Content-Type")?.let { c.setRequestProperty("Content-Type", it) }
        val body = ex.requestBody.readBytes()
        if (body.isNotEmpty()) {
            c.doOutput = true
            c.outputStream.use { it.write(body) }
        }
        val code = c.responseCode
        send(ex, code, c.contentType ?: "text/plain", (if (code < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /** A solid square whose colour follows from the name, so different pictures look different. */
    private fun png(name: String): ByteArray {
        val h = name.hashCode()
        val w = 48
        val rgb = listOf(16, 8, 0).map { ((h ushr it and 0x7f) + 64).toByte() }
        val line = ByteArray(1 + 3 * w) { if (it == 0) 0 else rgb[(it - 1) % 3] }
        val raw = ByteArrayOutputStream().apply { repeat(w) { write(line) } }.toByteArray()
        val out = ByteArrayOutputStream()
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            out.write(ByteBuffer.allocate(4).putInt(data.size).array())
            out.write(td)
            out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(td) }.value.toInt()).array())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(8).put(2).array())
        chunk("IDAT", ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** Silence of [ms] milliseconds, 8 kHz 8-bit mono. */
    private fun wav(ms: Int): ByteArray {
        val n = ms * 8
        return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
            .apply { while (hasRemaining()) put(-128) }.array()
    }

    companion object {
        /**
         * Starts the stand-in on loopback, on [port] or a free one; point the app at it with
         * `System.setProperty("pelnorel.server", url)`.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0) = StandInServer(port)

        @JvmStatic
        fun main(args: Array<String>) = println("Stand-in server: ${start().url}")
    }
}
