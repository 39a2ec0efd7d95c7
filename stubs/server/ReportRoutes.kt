/*
 * Stand-in server routes of the report area (see StubServer): the tracking upload of the game's
 * report events and the SDK's trace events, kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Uploaded events, in arrival order; tests may make uploads fail. */
object ReportState {
    val events = mutableListOf<JsonObject>()

    /** While true, uploads are refused (code -1) and nothing is kept. */
    @Volatile
    var refuseUploads = false

    fun reset() {
        synchronized(this) { events.clear() }
        refuseUploads = false
    }
}

fun registerReportRoutes(server: StubServer) {
    server.routes["/combo/trackingUrl"] = { call ->
        val batch = runCatching { JsonParser.parseString(call.body) }.getOrNull()
        when {
            ReportState.refuseUploads -> mapOf("code" to -1, "message" to "upload refused")
            batch == null || !batch.isJsonArray -> mapOf("code" to -2, "message" to "body is not a list of events")
            else -> {
                val events = (batch as JsonArray).filter { it.isJsonObject }.map { it.asJsonObject }
                synchronized(ReportState) { ReportState.events.addAll(events) }
                mapOf("code" to 0, "message" to "OK", "count" to events.size)
            }
        }
    }
}
