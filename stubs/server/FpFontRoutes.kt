/*
 * Stand-in server routes of the fingerprint and font area (see StubServer): device fingerprints
 * issued per device id, and the fonts the SDK downloads (one real font, DejaVu Sans Mono, served
 * under each font name; read relative to the repo root, where Maven runs).
 */
package server

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.MessageDigest
import java.util.UUID

object FpFontState {
    /** The device properties a fingerprint request must carry. */
    val extList = listOf("brand", "model", "osVersion", "screenSize", "adid")

    /** While true, fingerprint requests are refused. */
    @Volatile
    var refuseFingerprints = false

    /** Issued fingerprints by device id. */
    val fingerprints = LinkedHashMap<String, String>()

    /** Font files by name: both names serve the same font's bytes. */
    val fonts = File("stubs/server/fonts/DejaVuSansMono.ttf").readBytes().let { linkedMapOf("en.ttf" to it, "zh-cn.ttf" to it) }

    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}

fun registerFpFontRoutes(server: StubServer) {
    server.routes["/device-fp/api/getExtList"] = { call ->
        if (call.query["platform"].isNullOrEmpty()) StubServer.fail(-1, "platform is required")
        else StubServer.ok(mapOf("ext_list" to FpFontState.extList))
    }
    server.routes["/device-fp/api/getFp"] = { call ->
        val deviceId = call.str("device_id")
        if (FpFontState.refuseFingerprints) {
            StubServer.fail(-2, "fingerprint service unavailable")
        } else if (deviceId.isNullOrEmpty() || call.str("seed_id").isNullOrEmpty()) {
            StubServer.fail(-1, "device_id and seed_id are required")
        } else {
            val fp = synchronized(FpFontState.fingerprints) {
                FpFontState.fingerprints.getOrPut(deviceId) { "38" + UUID.randomUUID().toString().replace("-", "").take(11) }
            }
            StubServer.ok(mapOf("device_fp" to fp, "code" to 200))
        }
    }
    server.routes["/combo/getFont"] = { call ->
        if (call.query["app_id"].isNullOrEmpty()) StubServer.fail(-1, "app_id is required")
        else StubServer.ok(mapOf("fonts" to FpFontState.fonts.map { (name, bytes) ->
            mapOf("name" to name, "url" to "http://127.0.0.1:${StubServer.PORT}/fonts/$name", "md5" to FpFontState.md5(bytes))
        }))
    }
    FpFontState.fonts.forEach { (name, bytes) ->
        server.routes["/fonts/$name"] = { _ ->
            NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "font/ttf", bytes.inputStream(), bytes.size.toLong())
        }
    }
}
