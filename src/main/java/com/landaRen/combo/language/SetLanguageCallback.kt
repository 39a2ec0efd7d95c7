/*
 * Compares the server's language-pack version with the locally saved one and starts a download
 * through languageUpdate only when they differ.
 */
package com.landaren.combo.language

import android.content.Context
import com.torvinor.support.base.VersionEntity
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.net.CommonCallback

class SetLanguageCallback(
    val context: Context,
    val lang: String,
    val path: String,
    val update: (lang: String, strings: Map<String, String>?) -> Unit
) : CommonCallback<VersionEntity>() {
    override fun onResponse(response: VersionEntity?) {
        response ?: return
        //获取完成后检测s版本号，与现在的版本号不同则更新
        val version: Int = MultiLangManager.getSVersion(context, lang)
        val nVersion: Int = response.version
        // Any difference, higher or lower, triggers the download; a missing local version file
        // counts as 0.
        if (nVersion == version) return

        MultiLangManager.languageUpdate(context, lang, nVersion, path, update)
    }

    override fun onFailure(t: Throwable) {
        LogUtils.e("setLanguage failed")
    }
}
