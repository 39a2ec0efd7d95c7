/*
 * Handles the reply to a language-pack download. When a non-null JSON body arrives, it records the
 * new version, writes the unicode-converted text to the data path, and parses that text into a
 * string map. The map goes through checkLanguage to the caller's update function. Failures are
 * only logged.
 */
package com.landaren.combo.language

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.Tools
import com.google.gson.JsonObject
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.net.CommonCallback

class LanguageUpdateCallback(
    val context: Context,
    val lang: String,
    val version: Int,
    val dataPath: String,
    val update: (lang: String, strings: Map<String, String>?) -> Unit
) : CommonCallback<JsonObject>() {
    override fun onResponse(response: JsonObject?) {
        response ?: return
        val data = response.toString()
        if (TextUtils.isEmpty(data)) return
        // The version is saved before the data write, and saveSData swallows its errors, so a
        // failed write still leaves the new version recorded and later version checks skip the
        // download.
        MultiLangManager.saveVersion(context, lang, version)
        val dataStr = Tools.unicodeToCn(data)
        MultiLangManager.saveSData(dataStr, dataPath)
        val s = GsonUtils.toMaps<String>(dataStr)
        update(lang, MultiLangManager.checkLanguage(context, s, lang))
    }

    override fun onFailure(t: Throwable) {
        LogUtils.e("languageUpdate failed")
    }
}
