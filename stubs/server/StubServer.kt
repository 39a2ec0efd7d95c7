/*
 * Stand-in for the SDK's own backend, which can't be had here: a small HTTP server on loopback
 * (NanoHTTPD) that answers the routes the SDK's API classes call, from in-memory state.
 * Each area registers its routes in its own file of this folder (see register calls below).
 * Start it alone: see README.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD

/** One request as a route sees it. */
class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    /** The body as a JSON object, or the query parameters when the body isn't JSON. */
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: JsonObject().also { o -> query.forEach { (k, v) -> o.addProperty(k, v) } }
    }

    fun str(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
}

class StubServer(port: Int = PORT) : NanoHTTPD("127.0.0.1", port) {

    /** Routes by path; a handler returns the object that is sent back as JSON. */
    val routes = LinkedHashMap<String, (Call) -> Any?>()

    /** Every call received, in order: tests and the example read what reached the server. */
    val received = mutableListOf<Call>()

    init {
        registerConfigRoutes(this)
        registerPushRoutes(this)
        registerApmRoutes(this)
        registerFpFontRoutes(this)
        registerUARoutes(this)
        registerReportRoutes(this)
        registerLoginRoutes(this)
        registerNoticeRoutes(this)
        registerBindRoutes(this)
        registerPayRoutes(this)
        registerWebRoutes(this)
        registerAccountPageRoutes(this)
    }

    override fun serve(session: IHTTPSession): Response {
        val files = HashMap<String, String>()
        val body = if (session.headers["content-encoding"].equals("gzip", true)) {
            // The SDK gzips its request bodies (GzipRequestInterceptor); NanoHTTPD reads them raw.
            val size = session.headers["content-length"]?.toIntOrNull() ?: 0
            val raw = ByteArray(size).also { java.io.DataInputStream(session.inputStream).readFully(it) }
            java.util.zip.GZIPInputStream(raw.inputStream()).readBytes().toString(Charsets.UTF_8)
        } else {
            if (session.method == Method.POST || session.method == Method.PUT) session.parseBody(files)
            files["postData"] ?: ""
        }
        val query = session.parms.orEmpty().filterKeys { it != "NanoHttpd.QUERY_STRING" }
        val call = Call(session.method.name, session.uri, query, session.headers, body)
        synchronized(received) { received.add(call) }
        val route = routes[session.uri]
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"retcode\":-1,\"message\":\"no route\"}")
        val answer = synchronized(this) { route(call) }
        if (answer is Response) return answer
        val text = answer as? String ?: gson.toJson(answer)
        return newFixedLengthResponse(Response.Status.OK, "application/json", text)
    }

    companion object {
        /** The port that the SDK's settings (assets) name on this machine's loopback. */
        const val PORT = 18321
        val gson = Gson()
        @Volatile private var running: StubServer? = null

        /**
         * Starts the server once per class loader and returns it. Each Robolectric sandbox loads its
         * own copy of this class: the newest one takes the port over from the one before, through a
         * stop hook kept where every loader sees it.
         */
        @JvmStatic
        @Synchronized
        fun ensureStarted(): StubServer = running?.takeIf { it.isAlive } ?: StubServer().also {
            val props = System.getProperties()
            synchronized(props) {
                (props["stub.server.stop"] as? Runnable)?.run()
                for (attempt in 1..40) {
                    try {
                        it.start(SOCKET_READ_TIMEOUT, true)
                        break
                    } catch (e: java.io.IOException) {
                        if (attempt == 40) throw e
                        Thread.sleep(500)
                    }
                }
                props["stub.server.stop"] = Runnable { it.stop() }
            }
            running = it
        }

        /** The SDK's usual envelope around a route's data. */
        fun ok(data: Any?): Map<String, Any?> = mapOf("retcode" to 0, "message" to "OK", "data" to data)

        fun fail(code: Int, message: String): Map<String, Any?> = mapOf("retcode" to code, "message" to message, "data" to null)

        @JvmStatic
        fun main(args: Array<String>) {
            ensureStarted()
            println("stub server on http://127.0.0.1:$PORT")
            Thread.currentThread().join()
        }
    }
}
