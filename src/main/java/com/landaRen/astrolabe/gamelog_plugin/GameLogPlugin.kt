/*
 * Forwards game log events to a ShenHe instance named gamelog. init must run with a context before
 * report does anything, because report goes through shenhe, which otherwise stays null. report
 * rejects entries whose custom data is too long, wraps the rest in a GameLogEvent and sends its
 * string form with the caller's priority flag.
 */
package com.landaren.astrolabe.gamelog_plugin

import android.util.Log
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.shenhe.ShenHe

class GameLogPlugin(private val config: GameLogConfig) : BasePlugin() {

    override fun getVERSION(): String {
        return "1.2.0.4"
    }

    override fun getNAME(): String {
        return "GameLogPlugin"
    }

    override fun getID(): Int {
        return 1001
    }

    private var shenhe: ShenHe? = null

    override fun init() {
        log.i(TAG, "init")

        context ?: run {
            log.e(TAG, "init failed, context == null")
            return
        }

        // This local config shadows the constructor field: the built copy gets the area and the
        // upload URL, while report still reads engineType from the field.
        val config = config.gameLogConfigChange().apply {
            setArea(Params.App.area)
            setReportUrl(IServiceInfo.switchEnv() + "apm/dataUpload")
        }.build()

        shenhe = ShenHe.init(context!!, "gamelog", config)
    }

    private fun customCheck(customData: Map<String, String>?): Boolean {
        // Measures the length of the map's toString form in characters; a null map becomes the
        // string null, so it always passes.
        val customDataLength = customData.toString().length
        if (customDataLength > CUSTOM_LENGTH_LIMIT) {
            log.w(
                TAG,
                "CustomData exceeded the length limit, " +
                        "current length: $customDataLength byte, limit: $CUSTOM_LENGTH_LIMIT byte"
            )
            return false
        }
        return true
    }

    fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        if (!customCheck(customData)) {
            // A rejected entry is logged twice, once here and once inside customCheck, and is
            // dropped without being sent.
            Log.e(
                TAG,
                "CustomData exceeded the length limit, " +
                        "current length: ${customData.toString().length} byte, limit: $CUSTOM_LENGTH_LIMIT byte"
            )
            return
        }
        val event = GameLogEvent(this, logType, stackTrace, title, config.engineType.name, customData)
        // If init failed or never ran, shenhe is null and the event is silently discarded.
        shenhe?.report(event.getEvent().toString(), isHighPriority)
    }

    override fun start() {

    }

    override fun stop() {

    }

    override fun destroy() {

    }

    companion object {
        private const val TAG = "GameLogPlugin"

        // customData的长度限制
        private const val CUSTOM_LENGTH_LIMIT = 6 * 1024
    }
}
