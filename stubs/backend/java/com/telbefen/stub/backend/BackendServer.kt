// Backend stand-in for tests: the shop's REST backend as a small HTTP server on loopback, with in-memory state
// loaded from stubs/backend/data.json. Tests call BackendServer.start(port) / reset() / stop().
// Start command (from /work/main):
//   mvn -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt &&
//   java -cp target/test-classes:$(cat target/cp.txt) com.telbefen.stub.backend.BackendServer 18080
package com.telbefen.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/** A refusal: answered with [code] and `{"message":..., "errors":{field:[...]}}`. */
class ApiError(val code: Int, message: String, val errors: JsonObject = JsonObject()) : Exception(message) {
    constructor(code: Int, field: String, message: String) : this(code, message, JsonObject().apply {
        add(field, JsonArray().apply { add(message) })
    })
}

/** One call as a route sees it: path parameters, query, raw body and the token's user (null on open routes). */
class Req(val params: Map<String, String>, val query: Map<String, String>, val body: String, val user: JsonObject?) {
    val userId get() = user!!.int("id")

    fun json(): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        throw ApiError(400, "body", "The body must be a JSON object")
    }

    fun form(): Map<String, String> = parseQuery(body)
}

/** A route of a domain table; [path] segments in braces are parameters. The handler's result is sent with 200. */
class Route(val method: String, val path: String, val auth: Boolean = true, val handle: (Req) -> JsonElement)

/** The whole mutable state: the parsed data file plus issued tokens. Domain files keep their state in [data]. */
class State(val data: JsonObject) {
    val tokens = HashMap<String, Int>()

    fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }
    fun settings(): JsonObject = data.getAsJsonObject("settings")
    fun user(id: Int) = list("users").map { it.asJsonObject }.firstOrNull { it.int("id") == id }
    fun item(code: String?) = list("items").map { it.asJsonObject }.firstOrNull { it.str("item_code") == code }

    fun issueToken(userId: Int): String = UUID.randomUUID().toString().also { tokens[it] = userId }
}

object BackendServer {
    /** Each domain file adds its table here. */
    private val routes get() = orderRoutes + cartRoutes + loginRoutes + addressRoutes + paymentRoutes + walletRoutes

    private var server: HttpServer? = null
    // Requests and resets take this lock; start/stop take the object's own, since stop waits for the request thread.
    private val lock = Any()
    var port = 0
        private set
    lateinit var state: State
        private set
    val dataFile = File(System.getProperty("backend.data", "stubs/backend/data.json"))

    /**
     * Starts on loopback [port]; a no-op when already running. Loads the data file on first start. The running
     * server is kept in a system property, so that a copy of this class in another test sandbox takes the port over.
     */
    @Synchronized
    fun start(port: Int) {
        if (server != null && System.getProperties()["backend.server"] === server) return
        if (!::state.isInitialized) reset()
        (System.getProperties()["backend.server"] as? HttpServer)?.stop(0)
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        System.getProperties()["backend.server"] = server!!
        this.port = port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server?.let { System.getProperties().remove("backend.server", it) }
        server = null
    }

    /** Back to the data file's state: carts, orders and tokens as seeded. */
    fun reset() = synchronized(lock) {
        state = State(JsonParser.parseString(dataFile.readText()).asJsonObject)
    }

    /** A token for the seeded user with [phone], as a login would issue it. */
    fun tokenFor(phone: String): String = synchronized(lock) {
        state.issueToken(state.list("users").map { it.asJsonObject }.first { it.str("phone") == phone }.int("id"))
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 18080)
        println("Backend stand-in on http://127.0.0.1:$port/")
    }

    private fun handle(ex: HttpExchange) {
        val (code, reply) = synchronized(lock) {
            try {
                answer(ex)
            } catch (e: ApiError) {
                e.code to JsonObject().apply { addProperty("message", e.message); add("errors", e.errors) }
            } catch (e: Exception) {
                500 to JsonObject().apply { addProperty("message", e.toString()); add("errors", JsonObject()) }
            }
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ex: HttpExchange): Pair<Int, JsonElement> {
        val segments = ex.requestURI.path.trim('/').split('/')
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        for (route in routes) {
            if (route.method != ex.requestMethod) continue
            val params = match(route.path.split('/'), segments) ?: continue
            var user: JsonObject? = null
            if (route.auth) {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                user = state.tokens[token]?.let { state.user(it) } ?: throw ApiError(401, "Unauthenticated.")
            }
            return 200 to route.handle(Req(params, parseQuery(ex.requestURI.rawQuery ?: ""), body, user))
        }
        throw ApiError(404, "No route for ${ex.requestMethod} ${ex.requestURI.path}")
    }

    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val params = HashMap<String, String>()
        for (i in pattern.indices) {
            if (pattern[i].startsWith("{")) params[pattern[i].trim('{', '}')] = URLDecoder.decode(path[i], "UTF-8")
            else if (pattern[i] != path[i]) return null
        }
        return params
    }
}

fun parseQuery(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int = get(name).asInt
fun JsonObject.dbl(name: String): Double = get(name)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
fun JsonObject.objs(name: String): List<JsonObject> = getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()
fun jsonArray(list: List<JsonElement>) = JsonArray().apply { list.forEach { add(it) } }

/** The query/body number [name], or a 422 naming it. */
fun Map<String, String>.int(name: String, default: Int? = null): Int =
    (get(name) ?: default?.toString())?.toIntOrNull() ?: throw ApiError(422, name, "The $name must be an integer.")
