package com.landaren.combo.language

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/**
 * Region -> language table of the game (asset multi_region_language.json).
 */
object MultiRegionManager {
    private var regions = JSONObject()

    fun init(context: Context) {
        regions = try {
            JSONObject(context.assets.open("multi_region_language.json").bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            ComboLog.w("no multi region language table", e)
            JSONObject()
        }
    }

    /** The language of region key, or "" when the table has none. */
    fun getLanguage(key: String): String = regions.optString(key)
}
