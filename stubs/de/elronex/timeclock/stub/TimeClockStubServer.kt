// Stand-in for the TimeClock server (NOT the real server): a small in-memory replacement for runs and
// tests, built on the JDK's com.sun.net.httpserver and kotlinx.serialization.json.
package de.elronex.timeclock.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The server stand-in on 127.0.0.1. [baseUrl] is what the app's "timeclock.apiBaseUrl" must be set
 * to. [stop] closes the port; [restart] opens the same port again with the same data (server down
 * and up again, sessions kept).
 */
class TimeClockStubServer private constructor(private var port: Int) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    val baseUrl: String get() = "http://127.0.0.1:$port/api"
    private val store = StubStore { baseUrl }

    private fun listen() {
        val pool = Executors.newCachedThreadPool { Thread(it, "timeclock-stub").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/") { exchange -> handle(exchange) }
        http.executor = pool
        http.start()
        port = http.address.port
        server = http
        executor = pool
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    fun restart() {
        if (server == null) listen()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val call = Call(
                method = exchange.requestMethod,
                path = exchange.requestURI.rawPath.removePrefix("/api/").trim('/').split('/').map { decode(it) },
                query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                    .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) },
                bodyText = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) },
                token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim(),
            )
            synchronized(store) { store.route(call) }
        } catch (error: HttpError) {
            Reply(error.status, j("success" to false, "error" to error.message))
        } catch (error: Exception) {
            Reply(500, j("success" to false, "error" to "Interner Fehler: ${error.message}"))
        }
        try {
            reply.location?.let { exchange.responseHeaders.add("Location", it) }
            val bytes = reply.body?.toString()?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

    companion object {
        /** Starts the stand-in; port 0 picks a free port. */
        fun start(port: Int = 0): TimeClockStubServer = TimeClockStubServer(port).apply { listen() }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            println("TimeClock server stand-in on ${server.baseUrl}")
            println("Log-ins: admin@timeclock.test / admin123, user@timeclock.test / user123")
        }
    }
}

internal class HttpError(val status: Int, message: String) : Exception(message)

internal fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

internal class Reply(val status: Int, val body: JsonElement?, val location: String? = null)

/** One request: method, path segments after /api/, query parameters, JSON body and bearer token. */
internal class Call(
    val method: String,
    val path: List<String>,
    val query: Map<String, String>,
    private val bodyText: String,
    val token: String?,
) {
    private val body: JsonObject by lazy {
        if (bodyText.isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(bodyText) as JsonObject }.getOrElse { fail(400, "Ungültiger JSON-Inhalt") }
    }

    /** Matches a pattern of method and path segments, where a segment "*" matches any value; returns those values. */
    fun match(pattern: String): List<String>? {
        val (patternMethod, patternPath) = pattern.split(' ')
        val parts = patternPath.split('/')
        if (patternMethod != method || parts.size != path.size) return null
        if (parts.indices.any { parts[it] != "*" && parts[it] != path[it] }) return null
        return parts.indices.filter { parts[it] == "*" }.map { path[it] }
    }

    fun strOrNull(name: String): String? = (body[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun str(name: String): String = strOrNull(name) ?: fail(400, "Angabe \"$name\" fehlt")
    fun intOrNull(name: String): Int? = strOrNull(name)?.let { it.toIntOrNull() ?: fail(400, "Angabe \"$name\" ist keine Zahl") }
    fun int(name: String): Int = intOrNull(name) ?: fail(400, "Angabe \"$name\" fehlt")
    fun doubleOrNull(name: String): Double? =
        strOrNull(name)?.let { it.toDoubleOrNull() ?: fail(400, "Angabe \"$name\" ist keine Zahl") }
    fun strings(name: String): List<String> =
        (body[name] as? JsonArray)?.map { (it as? JsonPrimitive)?.content ?: fail(400, "Angabe \"$name\" ist ungültig") }.orEmpty()
}

/** JSON object from pairs; values may be null, String, Number, Boolean, JsonElement or lists of these. */
internal fun j(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to el(it.second) })

internal fun el(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is List<*> -> JsonArray(value.map(::el))
    else -> JsonPrimitive(value.toString())
}
