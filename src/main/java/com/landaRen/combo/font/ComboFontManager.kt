/*
 * Keeps a font file matching the caller's language in a "sdk/font/" directory under app storage,
 * and builds a Typeface from it or from an asset with the same relative name. downloadFont first
 * reloads the stored download record into memory. It then requests the font list and downloads
 * only the entry named after the language plus ".ttf". A successful download marks the name ready,
 * saves its md5 in a JSON array in preferences, and deletes fonts whose names were flagged
 * invalid. createTypeface uses a downloaded file only if its name is in readyFontPath, which is
 * filled only through downloadFont, so before that call it returns null for downloaded files.
 */
package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import com.torvinor.support.base.entity.FontRootEntity
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

internal object ComboFontManager {

    /**
     * Preference file and key holding a JSON array of {name, md5} objects; getLocalReadyFont,
     * updateFontDownload and cleanInvalidFonts each read it and save it back whole.
     */
    const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
    const val FONT_DOWNLOAD_KEY = "font_download_key"

    const val NAME = "name"
    const val MD5 = "md5"

    /**
     * Bare file names, not full paths, of fonts present in the font directory; createTypeface
     * matches full paths against these by suffix.
     */
    private val readyFontPath = HashSet<String>()

    /**
     * Names from the stored record that FontNameUtils flags invalid, queued here by
     * getLocalReadyFont and drained by cleanInvalidFonts after the next successful download.
     */
    private val invalidFonts: MutableSet<String> = LinkedHashSet()

    /**
     * Loads the stored record before the request so ready and invalid names are known when
     * callbacks run; a failed request is ignored and changes nothing.
     */
    fun downloadFont(context: Context, appId: String) {
        getLocalReadyFont(context)
        ComboNetClient.default()
            .requestWithUrlId("getFont")
            .withRequestConfig {
                // request scoped to the given app
                it.query("app_id", appId)
            }
            .enqueue(object : ComboResponseCallback<FontRootEntity>() {
                override fun onSuccess(response: FontRootEntity?) {
                    response?.run {
                        fonts?.forEach { fontEntity ->
                            if(SDKInfo.callerInfo.language+".ttf" != fontEntity.name){
                                LogUtils.w("font[${fontEntity.name}] mismatch language, no need downlaod")
                                return@forEach
                            }
                            val fontName = FontNameUtils.specDownloadFontName(fontEntity.name)
                            val filePath = getFontParentPath(context) + fontName
                            // The name stays out of readyFontPath while its file is rewritten, so
                            // createTypeface ignores it until the download reports success.
                            if (readyFontPath.contains(fontName)) {
                                readyFontPath.remove(fontName)
                            }
                            DownloadHelper.getInstance()
                                .start(
                                    fontEntity.url,
                                    filePath,
                                    fontEntity.md5) { isSuccess, md5 ->
                                    if (isSuccess) {
                                        // The md5 saved is the one DownloadHelper passes to the
                                        // callback, not the one read from the response.
                                        readyFontPath.add(fontName)
                                        updateFontDownload(context, fontName, md5)
                                        cleanInvalidFonts(context)
                                    }
                                }
                        }
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable?) {}
            })
    }

    fun createTypeface(context: Context): Typeface? {
        val fontPath = currentFontPath(context)
        // Paths starting with "/" are treated as downloaded files, any other path as an asset
        // name.
        return if (fontPath.startsWith("/")){
            if(File(fontPath).exists()){
                // For path ".../sdk/font/xx.ttf", a ready entry "xx.ttf" matches; a file on disk
                // with no matching entry yields null.
                readyFontPath.forEach {
                    if(fontPath.endsWith(it)){
                        Log.e("tag1","create ready font:$fontPath , len: ${File(fontPath).length()}")
                        return Typeface.createFromFile(fontPath)
                    }
                }
            }
            null
        }
        else if (isAssetsExits(context, fontPath)){
            Typeface.createFromAsset(context.assets, fontPath)
        } else null
    }

    fun currentFontPath(context: Context): String {
        // The name comes from FontNameUtils.languageToFontName, while getFontsPath and
        // downloadFont use the language plus ".ttf".
        return getFontParentPath(context) + FontNameUtils.languageToFontName(SDKInfo.callerInfo.language)
    }

    /**
     * Checks that an asset exists by opening and closing it; an IOException means it is missing.
     */
    private fun isAssetsExits(context: Context, file: String) = try {
        context.assets.open(file).close()
        true
    } catch (e: IOException) {
        e.printStackTrace()
        false
    }

    /**
     * Entries whose file exists become ready and the others are dropped from the saved record;
     * invalid names are queued whether or not the file exists. If the stored text can't be parsed
     * as JSON, the error is logged and the record is not saved back.
     */
    private fun getLocalReadyFont(context: Context) {
        val fontDownload =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val needRemoved: MutableList<Int> = ArrayList()
            val array = JSONArray(fontDownload)
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val fileName = jsonObject.optString(NAME)
                if(FontNameUtils.isFontNameInvalid(fileName)){
                    invalidFonts.add(fileName)
                }
                val fontPath = getFontParentPath(context)+fileName
                val file = File(fontPath)
                if (file.exists()) {
                    readyFontPath.add(fileName)
                }
                else{
                    needRemoved.add(i)
                }
            }
            // remove from the end so earlier removals don't shift later indices
            needRemoved.reversed().forEach {
                array.remove(it)
            }
            PreferenceTools.saveString(context,FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, array.toString())
        } catch (e: JSONException) {
            LogUtils.d("local json error:$e")
        }
    }

    /**
     * Sets the md5 on every entry with a matching name, or appends a new entry when none matches;
     * an empty stored value starts a new single-entry array.
     */
    internal fun updateFontDownload(context: Context, name: String?, md5: String?) {
        val fontDownload = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        if (TextUtils.isEmpty(fontDownload)) {
            val fontArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.putOpt(NAME, name)
            jsonObject.putOpt(MD5, md5)
            fontArray.put(jsonObject)
            PreferenceTools.saveString(context,FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, fontArray.toString())
            return
        }
        try {
            val data = JSONArray(fontDownload)
            var isChanged = false
            for (i in 0 until data.length()) {
                val jsonData = data.optJSONObject(i)
                val jsonName = jsonData.optString(NAME)
                if (!TextUtils.isEmpty(jsonName)){
                    if (jsonName == name) {
                        jsonData.put(MD5, md5)
                        isChanged = true
                    }
                }

                data.put(i, jsonData)
            }
            // No entry had this name, so a new {name, md5} object is appended.
            if (!isChanged) {
                val translateArray = JSONObject()
                translateArray.putOpt(NAME, name)
                translateArray.putOpt(MD5, md5)
                data.put(translateArray)
            }
            PreferenceTools.saveString(context,FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, data.toString())
        } catch (e: JSONException) {
            LogUtils.d("update font download :$e")
        }
    }

    fun getFontsPath(context: Context) =
        getFontParentPath(context) + SDKInfo.callerInfo.language + ".ttf"

    private fun getFontDownloadPath(context: Context): String {
        //优先存放在外存储
        val rootDir = context.getExternalFilesDir("")
        rootDir?.let {
            return it.absolutePath
        }
        return context.filesDir.absolutePath
    }

    fun getFontParentPath(context: Context): String {
        // Creates the directory when missing; the returned path ends with a separator so callers
        // append bare names.
        val fontRootPath = File(getFontDownloadPath(context)+File.separator + "sdk" + File.separator + "font/")
        if (!fontRootPath.exists()) {
            //create directory
            fontRootPath.mkdirs()
        }
        return fontRootPath.absolutePath + File.separator
    }

    /**
     * Deletes each queued file and drops it from readyFontPath, then removes invalid-named entries
     * from the record. The queue is cleared before the preference rewrite, so a failed rewrite is
     * not retried until getLocalReadyFont queues the names again.
     */
    internal fun cleanInvalidFonts(context: Context) {
        if(invalidFonts.isEmpty()){
            return
        }
        //清理invalid字体文件,始终只存在一份
        invalidFonts.forEach { name->
            readyFontPath.remove(name)
            val fontFilePath: String = getFontParentPath(context) + name
            DownloadHelper.getInstance().clean(fontFilePath)
        }
        invalidFonts.clear()

        //清理历史sp里的数据

        val fontDownload =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val needRemoved: MutableList<Int> = ArrayList()
            val array = JSONArray(fontDownload)
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val fileName = jsonObject.optString(NAME)
                if( FontNameUtils.isFontNameInvalid(fileName)){
                    needRemoved.add(i)
                }
            }
            // remove from the end so earlier removals don't shift later indices
            needRemoved.reversed().forEach {
                array.remove(it)
            }
            PreferenceTools.saveString(context,FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, array.toString())
        } catch (e: Exception) {
            LogUtils.w("clean invalid font name in sp err: $e")
        }
    }
}
