/*
 * Keeps the active table of localized strings in memory, plus per-language copies and version
 * numbers in files under the app's data directory. setLanguage applies the cached or bundled table
 * at once, then asks the server for the current version. SetLanguageCallback and
 * LanguageUpdateCallback download and store a newer table and feed it back through checkLanguage,
 * which replaces the shared strings map. getString reads that map and loads a cached table on
 * first use, which needs init to have set context.
 */
package com.landaren.combo.language

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.H
import com.torvinor.support.base.VersionEntity
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.NetClient
import com.landaren.combo.utils.JSONHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object MultiLangManager {
    const val HTTP_BUSY_429 = "status_code_429"
    const val HTTP_BUSY_4xx = "status_code_4xx"
    const val HTTP_BUSY_5xx = "status_code_5xx"
    const val HTTP_TIME_OUT = "http_time_out"
    const val HTTP_UNKNOWN_HOST = "http_unknow_host"
    const val HTTP_LOADING = "phone_message_request"

    private val supportLanguages =
        arrayOf("zh-cn", "zh-tw", "en", "fr", "de", "es", "pt", "ru", "ja", "ko", "th", "vi", "id", "it", "tr")
    fun getSupportLanguages(): Array<String> = supportLanguages
    /**
     * Holds the application context and is read by setLanguageByCache, so init must run before
     * getString meets an empty table.
     */
    lateinit var context: Context
    fun init(context: Context) {
        this@MultiLangManager.context = context.applicationContext;
    }

    /**
     * Replaced as a whole by both checkLanguage overloads; it starts empty, which getString takes
     * to mean not yet loaded.
     */
    private var strings: Map<String, String> = mutableMapOf()

    /**
     * Falls back to the key itself when no entry exists. An empty table loads "en" for oversea
     * configs or "zh-cn" otherwise from the cache, and if the result is still empty this load is
     * retried on every call.
     */
    fun getString(key: String): String {
        if (strings.isEmpty()) {
            val lang = if (ConfigCenter.currentConfig().isOversea) "en" else "zh-cn"
            setLanguageByCache(lang)
        }
        return strings[key] ?: key
    }

    fun setLanguage(
        context: Context,
        lang: String,
        downloadFont: Boolean = true,
        update: (lang: String, strings: Map<String, String>?) -> Unit
    ) {
        if (TextUtils.isEmpty(lang)) {
            LogUtils.e("set language but the param is null!")
            return
        }
        val path = getSPath(context, lang)

        NetClient.Builder().build()
            .url(ConfigCenter.currentConfig().url("languageVersionAndroid"))
            .enqueue(SetLanguageCallback(context, lang, path, update))
        // The caller is updated at once from the cached file, without waiting for the version
        // request; a null or empty table makes checkLanguage fall back to the bundled asset for
        // lang, then zh-cn.
        val s = parseS(context, path, "")
        update(lang, checkLanguage(context, s, lang))
        if (downloadFont) {
            //加载字体
            ComboFontManager.downloadFont(context, SDKInfo.envInfo.appId.toString())
        }
    }

    internal fun languageUpdate(
        context: Context,
        lang: String,
        version: Int,
        dataPath: String,
        update: (lang: String, strings: Map<String, String>?) -> Unit
    ) {
        // The configured URL is used as a format pattern, and lang fills its placeholder.
        val url = String.format(ConfigCenter.currentConfig().url("languageDownloadAndroid"), lang)
        NetClient.Builder().build()
            .url(url)
            .enqueue(LanguageUpdateCallback(context, lang, version, dataPath, update))
    }

    /**
     * Installs s when it has entries; otherwise it loads sdk/s/<lang>.json from assets, then
     * sdk/s/zh-cn.json, then an empty map. It returns s unchanged, so update receives null or
     * empty whenever the fallback was used.
     */
    internal fun checkLanguage(
        context: Context,
        s: Map<String, String>?,
        lang: String
    ): Map<String, String>? {
        if (s.isNullOrEmpty()) {
            val string = parseS(context, "", "sdk/s/$lang.json")
            strings = if (string.isNullOrEmpty()) {
                parseS(context, "", "sdk/s/zh-cn.json") ?: mutableMapOf()
            } else {
                string.toMutableMap()
            }
        } else {
            strings = s
        }
        return s
    }

    /**
     * Same as the other overload, but the second fallback asset is named by defaultLang instead of
     * zh-cn.
     */
    private fun checkLanguage(
        context: Context,
        s: Map<String, String>?,
        lang: String,
        defaultLang: String

    ): Map<String, String>? {
        if (s.isNullOrEmpty()) {
            val string = parseS(context, "", "sdk/s/$lang.json")
            strings = if (string.isNullOrEmpty()) {
                parseS(context, "", "sdk/s/$defaultLang.json") ?: mutableMapOf()
            } else {
                string.toMutableMap()
            }
        } else {
            strings = s
        }
        return s
    }

    /**
     * Installs the cached table for lang, or for defaultLang when lang is empty, without any
     * network request.
     */
    private fun setLanguageByCache(lang: String, defaultLang: String = "") {
        if (TextUtils.isEmpty(lang) && TextUtils.isEmpty(defaultLang)) {
            LogUtils.e("set language by cache but the param is null!")
            return
        }
        val language: String = if (TextUtils.isEmpty(lang)) defaultLang else lang
        val path = getSPath(context, language)
        val s = parseS(context, path, "")
        checkLanguage(context, s, language, defaultLang)
    }

    /**
     * For lang "fr" on an oversea, non-dev config, this path ends in data/s_os/fr.json.
     */
    private fun getSPath(context: Context, lang: String): String {
        return getDataFilePath(context, "data") + "$lang.json"
    }

    /**
     * Returns 0 when the file is absent, when it parses to null, or when an IOException occurs, so
     * a first run differs from any nonzero server version.
     */
    internal fun getSVersion(context: Context, lang: String): Int {
        val path = getDataFilePath(context, "version") + "version_$lang.json"
        val file = File(path)
        if (!file.exists()) return 0
        try {
            val fileInputStream = FileInputStream(file)
            val toBean: VersionEntity? =
                GsonUtils.toBean(Tools.readByIs(fileInputStream), VersionEntity::class.java)
            if (toBean != null) {
                return toBean.version
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Replaces version_<lang>.json with the serialized entity and creates directories as needed;
     * errors are printed and swallowed, so callers cannot tell whether the write happened.
     */
    internal fun saveVersion(context: Context, lang: String, version: Int) {
        val versionEntity = VersionEntity(version)
        val json = JSONHelper.toJSONString(versionEntity)
        val path = getDataFilePath(context, "version") + "version_$lang.json"
        var out: OutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            out = FileOutputStream(file)
            out.write(json.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces any prior content at path with the raw text; failures are printed and not reported
     * to the caller.
     */
    internal fun saveSData(data: String, path: String) {
        LogUtils.d("save data :$data")
        var out: OutputStream? = null
        try {
            val file = File(path)
            if (file?.parentFile != null && !file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            out = FileOutputStream(file)
            out.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The result always ends with a separator. The folder name gains _os for oversea configs and
     * _dev in dev builds, so each environment keeps a separate cache.
     */
    private fun getDataFilePath(context: Context, path: String) =
        (PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/" + path + "/s" + (if (ConfigCenter.currentConfig().isOversea) "_os" else "") + (if (H.isDev()) "_dev" else "") + File.separator)


    /**
     * 解析s,本地不存在时读取assets目录下的默认s。
     */
    private fun parseS(context: Context?, path: String, defaultAssetsPath: String?): Map<String, String>? {
        // Returns null only when no context is given; an IOException while reading yields an empty
        // map, which checkLanguage treats like a missing table.
        return if (context == null) {
            null
        } else try {
            val file = File(path)
            if (!file.exists()) {
                //如果本地不存在， 读取assets目录下的文件
                GsonUtils.toMaps(Tools.readByIs(context.assets.open(defaultAssetsPath!!)))
            } else {
                GsonUtils.toMaps(Tools.readByIs(FileInputStream(file)))
            }

        } catch (e: IOException) {
            LogUtils.w("load resource failed", e)
            hashMapOf()
        }
    }
}
