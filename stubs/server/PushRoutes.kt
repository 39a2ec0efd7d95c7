/*
 * Stand-in server routes of push and download (see StubServer): push aliases by device token, and
 * files served for download.
 */
package server

/** Aliases by device token (set_alias / delete_alias), and the files to download by path. */
object PushState {
    val aliases = LinkedHashMap<String, String>()
    val files = LinkedHashMap<String, String>()

    fun reset() {
        synchronized(aliases) { aliases.clear() }
        synchronized(files) { files.clear() }
    }
}

fun registerPushRoutes(server: StubServer) {
    server.routes["/combo/pushSetAlias"] = { call ->
        val token = call.str("device_token")
        val alias = call.str("alias")
        if (token.isNullOrEmpty() || alias.isNullOrEmpty() || call.str("sign").isNullOrEmpty()) {
            StubServer.fail(-1, "device_token, alias and sign are required")
        } else {
            synchronized(PushState.aliases) { PushState.aliases[token] = alias }
            StubServer.ok(mapOf("alias" to alias))
        }
    }
    server.routes["/combo/pushDelAlias"] = { call ->
        val token = call.str("device_token")
        val alias = call.str("alias")
        val removed = synchronized(PushState.aliases) {
            if (token != null && PushState.aliases[token] == alias) PushState.aliases.remove(token) else null
        }
        if (removed == null) StubServer.fail(-1, "no such alias") else StubServer.ok(mapOf("alias" to removed))
    }
}

/** Serves content at path (e.g. "/download/pack.txt") for a download. */
fun serveDownload(server: StubServer, path: String, content: String) {
    synchronized(PushState.files) { PushState.files[path] = content }
    server.routes[path] = { _ -> synchronized(PushState.files) { PushState.files[path] } ?: "" }
}
