package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Notice urls and their queries, the player's role data, and the stored notice settings. */
object NoticeUtils {
    private const val PREFS = "combo_notice"
    private const val KEY_ANNOUNCE_URL = "announce_url"

    /** The player's server (region), role id and level, as the game set them. */
    val region: String get() = ComboInternal.accountChannelInternal().serverId ?: ""
    val uid: String get() = ComboInternal.accountChannelInternal().roleId ?: ""
    val level: String get() = ComboInternal.accountChannelInternal().roleLevel ?: ""

    /** The notice url stored by the last saveAnnounceUrl, or "". */
    fun getAnnounceUrl(context: Context?): String {
        context ?: return ""
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ANNOUNCE_URL, "") ?: ""
    }

    fun saveAnnounceUrl(context: Context?, url: String) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(KEY_ANNOUNCE_URL, url)?.apply()
    }

    fun getUriQuery(url: String?, key: String): String? {
        if (url.isNullOrEmpty()) return null
        return try {
            Uri.parse(url).getQueryParameter(key)
        } catch (e: Exception) {
            null
        }
    }

    /** Sets each query of the map on the url, replacing a query of the same name; null values are skipped. */
    fun replaceOrAddQuery(url: String, queries: Map<String, String?>): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (!queries.containsKey(name)) {
                uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
            }
        }
        for ((name, value) in queries) {
            if (value != null) builder.appendQueryParameter(name, value)
        }
        return builder.build().toString()
    }

    /** Adds the queries every notice page gets: region, bundle id, platform and channel. */
    fun appendCommonQuery(url: String): String {
        return replaceOrAddQuery(
            url, mapOf(
                "region" to region,
                "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
                "platform" to NoticeConst.Key.ANDROID,
                "channel_id" to SDKInfo.getChannelId().toString()
            )
        )
    }

    fun showToast(key: String) {
        Toast.makeText(ComboApplication.getContext(), MultiLangManager.getString(key), Toast.LENGTH_SHORT).show()
    }

    /** The value that marks a picture as "not again today". */
    fun getPicShowValue(id: Int): String = "${today()}_$id"

    fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    fun getTodaySet(context: Context?): MutableSet<String> {
        context ?: return HashSet()
        val stored = context.getSharedPreferences(NoticeConst.Key.NOTICE_PRE_NAME, Context.MODE_PRIVATE)
            .getStringSet(NoticeConst.Key.NO_INTERRUPTIONS, emptySet()) ?: emptySet()
        // Marks of earlier days no longer count.
        return stored.filter { it.startsWith(today() + "_") }.toMutableSet()
    }

    fun updateTodaySet(context: Context?, set: Set<String>) {
        context?.getSharedPreferences(NoticeConst.Key.NOTICE_PRE_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putStringSet(NoticeConst.Key.NO_INTERRUPTIONS, HashSet(set))?.apply()
    }
}
