package com.syterix.wipos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * CloudStub: a small stand-in for WiPOS's cloud backend (a Supabase-style project), written by us
 * from the calls the app's own client makes (supabase/, sync/, UpdateChecker) so that tests and
 * local runs work without the real service. It listens on 127.0.0.1 only and keeps everything in
 * memory.
 *
 * - /auth/v1/token (password and refresh_token grants), /auth/v1/logout: any non-blank e-mail and
 *   password signs in; tokens are unsigned JWT-shaped strings with an hour's `exp`.
 * - /rest/v1/<table>: GET with eq/neq/gt/gte/lt/lte/in/is filters, select, order, limit, offset;
 *   POST inserts, or upserts on ?on_conflict= keys with `Prefer: resolution=merge-duplicates`;
 *   PATCH and DELETE with the same filters.
 * - /rest/v1/rpc: login_device, confirm_device_login and verify_device always refuse (there is no
 *   licence here); log_product_limit_hit keeps a row in product_limit_hits. An RPC named in
 *   [unavailable] answers 503 instead, as in an outage.
 * - /functions/v1: the plan lists are the rows of the plans and addon_plans tables (none unless
 *   inserted); checkout sessions and plan switches answer unpaid;
 *   send-close-counter-report keeps a row in report_emails when the counter session was pushed.
 * - /storage/v1/object/<bucket>/<path> uploads; /storage/v1/object/public/<bucket>/<path> downloads.
 *
 * All but sign-in, the plan lists and public downloads want a bearer token this stub issued.
 * Start: main() below (port argument, default 54321); point the app at it with the system
 * property wipos.supabase.url=http://127.0.0.1:<port>.
 */
class CloudStub(port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tables = HashMap<String, MutableList<JsonObject>>()
    private val objects = HashMap<String, ByteArray>()
    private val tokens = HashSet<String>()
    private val refreshTokens = HashMap<String, String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** RPCs that answer 503, as in an outage: a test may reach the tables while the device check is out of reach. */
    val unavailable: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun start(): CloudStub {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "cloud-stub").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { send(ex, 400, JsonObject(mapOf("message" to JsonPrimitive(e.toString()))).toString()) }
            } finally {
                ex.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    // ── For tests and seeding ────────────────────────────────────────────────

    /** Issues an (access, refresh) token pair as a password sign-in would. */
    @Synchronized
    fun signIn(email: String): Pair<String, String> {
        val header = b64("""{"alg":"none","typ":"JWT"}""")
        val payload = b64("""{"sub":"$email","email":"$email","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
        val access = "$header.$payload.${UUID.randomUUID()}"
        val refresh = UUID.randomUUID().toString()
        tokens += access
        refreshTokens[refresh] = email
        return access to refresh
    }

    @Synchronized
    fun rows(table: String): List<JsonObject> = tables[table].orEmpty().toList()

    @Synchronized
    fun insert(table: String, json: String) {
        tables.getOrPut(table) { mutableListOf() } += parseRows(json)
    }

    /** Stores an object under "<bucket>/<path>". */
    @Synchronized
    fun putObject(key: String, bytes: ByteArray) {
        objects[key] = bytes
    }

    @Synchronized
    fun getObject(key: String): ByteArray? = objects[key]

    // ── Routing ──────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = parseQuery(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val method = ex.requestMethod
        val authed = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { synchronized(this) { it in tokens } } == true
        when {
            path == "/auth/v1/token" -> token(ex, query["grant_type"], json(body))
            path == "/auth/v1/logout" -> {
                synchronized(this) { tokens -= ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ") }
                send(ex, 204, "")
            }
            path.startsWith("/storage/v1/object/public/") && method == "GET" ->
                download(ex, path.removePrefix("/storage/v1/object/public/"))
            path == "/functions/v1/get-plans" -> send(ex, 200, """{"plans":${JsonArray(rows("plans"))}}""")
            path == "/functions/v1/get-addon-plans" -> send(ex, 200, """{"addons":${JsonArray(rows("addon_plans"))}}""")
            !authed -> send(ex, 401, """{"message":"JWT invalid or missing"}""")
            path.startsWith("/storage/v1/object/") -> {
                val key = path.removePrefix("/storage/v1/object/")
                if (method == "GET") download(ex, key) else upload(ex, key, body)
            }
            path.removePrefix("/rest/v1/rpc/") in unavailable -> send(ex, 503, """{"message":"Service unavailable"}""")
            path.startsWith("/rest/v1/rpc/") -> rpc(ex, path.removePrefix("/rest/v1/rpc/"), json(body))
            path.startsWith("/functions/v1/") -> function(ex, path.removePrefix("/functions/v1/"), json(body))
            path.startsWith("/rest/v1/") -> rest(ex, method, path.removePrefix("/rest/v1/"), query, body)
            else -> send(ex, 404, """{"message":"no route $path"}""")
        }
    }

    private fun token(ex: HttpExchange, grant: String?, body: JsonObject) {
        val email = when (grant) {
            "password" -> text(body["email"])?.takeIf { it.isNotBlank() && !text(body["password"]).isNullOrBlank() }
            "refresh_token" -> synchronized(this) { refreshTokens.remove(text(body["refresh_token"])) }
            else -> null
        } ?: return send(ex, 400, """{"error":"invalid_grant","error_description":"Invalid login credentials"}""")
        val (access, refresh) = signIn(email)
        send(ex, 200, """{"access_token":"$access","token_type":"bearer","expires_in":3600,"refresh_token":"$refresh","user":{"email":"$email"}}""")
    }

    private fun rpc(ex: HttpExchange, name: String, body: JsonObject) = when (name) {
        // No licence is kept here: sign-in reaches the device check and is refused.
        "login_device", "confirm_device_login" -> send(ex, 200, """{"status":"device_not_registered"}""")
        "verify_device" -> send(ex, 200, """{"status":"device_inactive"}""")
        "log_product_limit_hit" -> {
            insert("product_limit_hits", body.toString())
            send(ex, 204, "")
        }
        else -> send(ex, 404, """{"message":"Could not find the function $name"}""")
    }

    private fun function(ex: HttpExchange, name: String, body: JsonObject) = when (name) {
        "create-checkout-session", "create-addon-checkout-session", "update-subscription" ->
            send(ex, 402, """{"error":"Unpaid: the stand-in takes no payments."}""")
        "send-close-counter-report" -> {
            val uuid = text(body["device_session_uuid"])
            if (rows("counter_sessions").any { text(it["device_session_uuid"]) == uuid }) {
                insert("report_emails", body.toString())
                send(ex, 200, """{"sent":true}""")
            } else send(ex, 404, """{"error":"Counter session not found"}""")
        }
        else -> send(ex, 404, """{"error":"Function not found"}""")
    }

    private fun upload(ex: HttpExchange, key: String, bytes: ByteArray) {
        val upsert = ex.requestHeaders.getFirst("x-upsert") == "true"
        synchronized(this) {
            if (!upsert && key in objects) return send(ex, 409, """{"error":"Duplicate","message":"The resource already exists"}""")
            objects[key] = bytes
        }
        send(ex, 200, """{"Key":"$key"}""")
    }

    private fun download(ex: HttpExchange, key: String) {
        val bytes = getObject(key) ?: return send(ex, 404, """{"error":"not_found","message":"Object not found"}""")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ── PostgREST-style tables ───────────────────────────────────────────────

    private fun rest(ex: HttpExchange, method: String, table: String, query: Map<String, String>, body: ByteArray) {
        val filters = query.filterKeys { it !in setOf("select", "order", "limit", "offset", "on_conflict") }
        synchronized(this) {
            val all = tables.getOrPut(table) { mutableListOf() }
            when (method) {
                "GET" -> {
                    var rows = all.filter { row -> filters.all { (col, expr) -> matches(row[col], expr) } }
                    query["order"]?.let { rows = rows.sortedWith(order(it)) }
                    val offset = query["offset"]?.toInt() ?: 0
                    val limit = query["limit"]?.toInt() ?: Int.MAX_VALUE
                    val cols = query["select"]?.takeIf { it != "*" }?.split(',')
                    val page = rows.drop(offset).take(limit).map { r -> if (cols == null) r else JsonObject(r.filterKeys { it in cols }) }
                    send(ex, 200, JsonArray(page).toString())
                }
                "POST" -> {
                    val merge = ex.requestHeaders.getFirst("Prefer").orEmpty().contains("resolution=merge-duplicates")
                    val keys = query["on_conflict"]?.split(',').takeIf { merge }
                    for (row in parseRows(String(body))) {
                        val at = keys?.let { k -> all.indexOfFirst { old -> k.all { text(old[it]) == text(row[it]) } } } ?: -1
                        if (at >= 0) all[at] = JsonObject(all[at] + row) else all += row
                    }
                    send(ex, 201, "")
                }
                "PATCH" -> {
                    val change = json(body)
                    all.replaceAll { row -> if (filters.all { (c, e) -> matches(row[c], e) }) JsonObject(row + change) else row }
                    send(ex, 204, "")
                }
                "DELETE" -> {
                    all.removeAll { row -> filters.all { (c, e) -> matches(row[c], e) } }
                    send(ex, 204, "")
                }
                else -> send(ex, 405, """{"message":"method $method"}""")
            }
        }
    }

    /** One PostgREST filter, `op.value`, against a column's value. */
    private fun matches(value: JsonElement?, expr: String): Boolean {
        val op = expr.substringBefore('.')
        val arg = expr.substringAfter('.')
        val v = text(value)
        return when (op) {
            "is" -> (arg == "null") == (v == null)
            "in" -> v != null && arg.removePrefix("(").removeSuffix(")").split(',').any { compare(v, it.trim('"')) == 0 }
            else -> v != null && compare(v, arg).let { c ->
                when (op) {
                    "eq" -> c == 0
                    "neq" -> c != 0
                    "gt" -> c > 0
                    "gte" -> c >= 0
                    "lt" -> c < 0
                    "lte" -> c <= 0
                    else -> false
                }
            }
        }
    }

    /** `col[.asc|.desc],...`; nulls last. */
    private fun order(spec: String): Comparator<JsonObject> = spec.split(',').map { part ->
        val col = part.substringBefore('.')
        val desc = part.endsWith(".desc")
        Comparator<JsonObject> { a, b ->
            val x = text(a[col])
            val y = text(b[col])
            when {
                x == null && y == null -> 0
                x == null -> 1
                y == null -> -1
                desc -> compare(y, x)
                else -> compare(x, y)
            }
        }
    }.reduce { acc, c -> acc.thenComparing(c) }

    // ── Plumbing ─────────────────────────────────────────────────────────────

    private fun compare(a: String, b: String): Int {
        val x = a.toDoubleOrNull()
        val y = b.toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    private fun text(e: JsonElement?): String? = when (e) {
        null, JsonNull -> null
        is JsonPrimitive -> e.content
        else -> e.toString()
    }

    private fun parseRows(json: String): List<JsonObject> = when (val e = Json.parseToJsonElement(json)) {
        is JsonArray -> e.map { it.jsonObject }
        else -> listOf(e.jsonObject)
    }

    private fun json(body: ByteArray): JsonObject =
        if (body.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(String(body)).jsonObject

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

    private fun send(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val stub = CloudStub(args.firstOrNull()?.toInt() ?: 54321).start()
    println("CloudStub (stand-in cloud backend) on ${stub.url}; run the app with -Dwipos.supabase.url=${stub.url}")
    Thread.currentThread().join()
}
