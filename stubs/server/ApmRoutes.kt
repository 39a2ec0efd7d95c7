/*
 * Stand-in server routes of crash and game-log reporting (Astrolabe, see StubServer): the events
 * uploaded (start-up, crash, game log) and the SDK's own health points.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object ApmState {
    /** Uploaded events, each one JSON object as sent. */
    val events = mutableListOf<JsonObject>()
    val monitor = mutableListOf<JsonObject>()

    /** While true, uploads are refused (a service that is down). */
    @Volatile
    var refuse = false

    fun eventsNamed(name: String): List<JsonObject> =
        synchronized(events) { events.filter { it.get("eventName")?.asString == name } }

    fun reset() {
        synchronized(events) { events.clear() }
        synchronized(monitor) { monitor.clear() }
        refuse = false
    }
}

fun registerApmRoutes(server: StubServer) {
    server.routes["/apm/dataUpload"] = { call ->
        val array = runCatching { JsonParser.parseString(call.body).asJsonArray }.getOrNull()
        if (ApmState.refuse) {
            StubServer.fail(-500, "service unavailable")
        } else if (array == null || call.headers["authorization"].isNullOrEmpty()) {
            StubServer.fail(-1, "a signed JSON array of events is required")
        } else {
            synchronized(ApmState.events) { array.forEach { ApmState.events.add(it.asJsonObject) } }
            StubServer.ok(mapOf("count" to array.size()))
        }
    }
    server.routes["/apm/monitor"] = { call ->
        synchronized(ApmState.monitor) { ApmState.monitor.add(call.json) }
        StubServer.ok(null)
    }
}
