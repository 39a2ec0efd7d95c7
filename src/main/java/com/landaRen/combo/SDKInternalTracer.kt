package com.landaren.combo

import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/**
 * Keeps the role the game entered with, for the SDK's own traces.
 */
object SDKInternalTracer {
    var gameRoleInfo: JSONObject = JSONObject()
        private set

    fun setGameRoleInfo(params: String?) {
        gameRoleInfo = runCatching { JSONObject(params ?: "") }.getOrDefault(JSONObject())
        ComboLog.d("trace game role: $gameRoleInfo")
    }
}
