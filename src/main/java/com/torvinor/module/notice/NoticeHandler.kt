/*
 * Keeps one shared handler that builds, preloads and shows announcement web dialogs. The
 * announcement URL comes from saved settings (attachBaseContext) or initUrl, and getUrl rewrites
 * its query according to whether the player has a role and server. Before login, pages are
 * preloaded through WebViewManager.cacheUrl. After login, cacheLoginUrl prepares a hidden
 * NoticeDialog that open or showPopNotice later reveal. When the prod config key
 * notice_preload_disable is "true", the hidden dialog is instead built at show time. checkState
 * asks the server whether a pop notice is due and hands the reply to CheckStateCallback.
 */
package com.torvinor.module.notice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import java.net.URLEncoder

/**
 * @desc 公告管理类
 */

class NoticeHandler private constructor() {
    private var url: String = "" //公告url
    /**
     * Set by cacheLoginUrl and cleared only after showPopNotice has revealed a dialog, so one
     * pending pop notice is shown at most once.
     */
    private var needShowPopNotice : Boolean = false //是否需要显示登录后的公告
    private var game : String  = "" //游戏标识
    private var gameBiz: String = "" //游戏业务标识


    /**
     * 公告请求使用的auth_appid
     */
    private var authAppid : String = ""

    /**
     * 登录后自动弹出的公告
     */
    private var loginCacheDialog: NoticeDialog? = null

    /**
     * 所有公告弹窗及其是否显示
     */
    internal var dialogCache : HashMap<NoticeDialog, Boolean> = hashMapOf()

    /**
     * 缓存的auth key
     */
    internal var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = hashMapOf()

    companion object {
        // Both instance and getInstance() return the same single object held by WebViewHolder.
        val instance: NoticeHandler = NoticeHandler.WebViewHolder.holder

        // Gives this function a different JVM name so it does not clash with the getInstance()
        // getter that Kotlin generates for instance.
        @JvmName("handlerInstance")
        fun getInstance(): NoticeHandler = instance

        val SUCCESS : Int =  0

    }

    fun setGameConfig(game: String , gameBiz : String){
        this.game = game;
        this.gameBiz = gameBiz;

    }

    /**
     * Dismisses every recorded dialog, shown or hidden. A shown one removes itself from
     * dialogCache as its window goes (onDetachedFromWindow), so a copy is walked.
     */
    fun closeNotice(){
        for (mutableEntry in HashMap(dialogCache)) {
            mutableEntry.key.dismiss();
        }

    }

    object WebViewHolder {
        val holder: NoticeHandler = NoticeHandler()
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where dialogs are
     * created and shown.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun attachBaseContext(context: Context?) {
        url = NoticeUtils.getAnnounceUrl(context)
    }


    /**
     * A null url keeps the current url but still runs the server check below.
     */
    fun initUrl(url: String?, isSave: Boolean = true){
        if(url != null){
            this.url = url

            val authAppid = NoticeUtils.getUriQuery(this.url, "auth_appid")
            if(!TextUtils.isEmpty(authAppid)){
                // auth_appid is only overwritten when the new URL carries it, so an older value
                // survives URLs without it.
                this.authAppid = authAppid!!
            }

            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.getInstance()
                    .activity, this.url)
            }
        }
        // Preloading waits until a server id is known.
        if (!TextUtils.isEmpty(ComboInternal.accountChannelInternal().serverId)) {
            cacheUnLoginUrl()
        }
    }

    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        // After the keys are dropped, the page is preloaded again with the current query.
        getUrl{ cache(it) }
    }

    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    /**
     * Returns null and preloads nothing when the url or region is empty or preloading is disabled;
     * otherwise the WebView comes from WebViewManager.cacheUrl, with isDestroy passed through.
     */
    private fun cache(url: String?, isDestroy: Boolean = true):WebView? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }
        if (TextUtils.isEmpty(NoticeUtils.region)) {
            ComboLog.e("cache url,but the region are null!")
            return null
        }

        // Only the exact string "true" disables preloading, so a missing key, "TRUE" or "1" all
        // leave it on.
        val closeNoticePreload = if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
                "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
            else
                false

        if (closeNoticePreload) {
            ComboLog.e("cache url,closeNoticePreload true!")
            return null
        }

        ComboLog.d("cache url is $url")

        return WebViewManager.getInstance().cacheUrl(SDKConfig.getInstance()
            .activity, url, isDestroy)

    }

    private fun cacheDialog(url: String?, isShow: Boolean = true): NoticeDialog? {
        return startUrl(url, isShow)
    }

    fun open() {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            return
        }
        if (TextUtils.isEmpty(NoticeUtils.region)) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            closeAnnouncement()
            return
        }

        // The login dialog was recorded as hidden (false) when it was built, so it is marked shown
        // before reshow and is used only once.
        if(hasLoginData() && loginCacheDialog != null) {
            dialogCache.put(loginCacheDialog!!, true)
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            closeAnnouncement()
            return
        }

        // With no prepared dialog, a new visible dialog is built from the rewritten URL, and each
        // registered announcement listener is told it was shown.
        getUrl(true) { url ->
            startUrl(url)
            for (event in NoticeModule.onAnnouncementEvents) {
                event.onShow()
            }
        }
    }

    private fun closeAnnouncement() {
        InvokeNotify.notify("uniwebview", "uniwebview://close")
    }


    /**
     * Returns true once a prepared login dialog has been revealed or, off the main thread,
     * scheduled to be.
     */
    fun showPopNotice() : Boolean{
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :$needShowPopNotice")
            return false
        }

        val closeNoticePreload = if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
            "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
        else
            false
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (!hasLoginData()) {
                return false
            }
            var dialogUrl : String? = ""
            if (closeNoticePreload) {
                // getUrl invokes its callback before returning, so dialogUrl is already filled
                // when it is checked on the next line.
                getUrl(callback = {url -> dialogUrl = url})
                if (dialogUrl.isNullOrEmpty()) {
                    return false
                }
            }else {
                if(loginCacheDialog == null){
                    return false
                }
            }

            // Off the main thread, the dialog is built and revealed on the UI thread, and true is
            // returned before that runs.
            mainHandler.post(object : Runnable {
                override fun run() {
                    if (closeNoticePreload) {
                        loginCacheDialog = startUrl(url = dialogUrl, false)
                    }
                    // If the prepared dialog was cleared before this runs, nothing is shown and
                    // needShowPopNotice stays set.
                    val dialog = loginCacheDialog ?: return
                    dialogCache.put(dialog, true)
                    dialog.reshow()
                    loginCacheDialog = null
                    needShowPopNotice = false
                }
            })

            return true
        }

        // On the main thread with preloading off, the hidden dialog is built now and revealed just
        // below.
        if(closeNoticePreload){
            getUrl {
                loginCacheDialog = startUrl(url = it, false)

            }
        }

        if(hasLoginData() && loginCacheDialog != null) {
            dialogCache.put(loginCacheDialog!!, true)
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            needShowPopNotice = false
            return true
        }
        return false
    }


    /**
     * Stale auth keys are dropped before the pop-notice check runs.
     */
    fun hasPopNotice(){
        cacheAuthKeyMap.clear()
        checkState()
    }

    fun cacheLoginUrl() {
        // Set before the config check, so with preloading off showPopNotice still builds the
        // dialog on demand.
        this.needShowPopNotice = true
        val closeNoticePreload = if (ConfigCenter.prodConfig().config.containsKey("notice_preload_disable"))
             "true" == ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
        else
            false
        if (closeNoticePreload) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }
        if (!TextUtils.isEmpty(url)) {
            getUrl { url ->
                loginCacheDialog?.let {
                    // The previous hidden dialog is taken out of dialogCache and its WebView
                    // destroyed before destroyLoginWebview dismisses it. Only one prepared dialog
                    // then exists at a time.
                    dialogCache.remove(it)
                    WebViewManager.getInstance().onDestroy(it.webView.webView)
                }
                destroyLoginWebview()
                loginCacheDialog = cacheDialog(url, false)
            }
        }
    }

    /**
     * An empty url yields null and records nothing. Otherwise the dialog is built on the config
     * activity and recorded with its visibility: true when shown now, false when kept hidden.
     */
    private fun startUrl(url: String?, isShow:Boolean = true): NoticeDialog? {
        if(TextUtils.isEmpty(url)){
            ComboLog.e("start url but the url is empty")
            return null
        }
        val dialog = NoticeDialog(SDKConfig.getInstance().activity, url, isShow)
        if(isShow){
            dialog.show()
            dialogCache.put(dialog, true)

        }else{
            dialogCache.put(dialog, false)

        }
        return dialog

    }

    /**
     * 查询是否有需要弹出的公告
     */
    private fun checkState() {
        // authAppid comes from initUrl and game from setGameConfig. The request is only sent when
        // both are set.
        if(TextUtils.isEmpty(authAppid)){
            ComboLog.w("auth appid is empty")
            return
        }

        if(TextUtils.isEmpty(game)){
            ComboLog.w("game is empty")
            return
        }

        // game_biz, lang and auth_appid are URL-encoded. uid, level and region are sent as they
        // are, and game is read from ComboInternal.info() rather than the game field.
        ComboNetClient.default().requestWithUrlId("checkPopNotice").withRequestConfig {builder ->
            builder
                .query("game", ComboInternal.info().getGame())
                .query("game_biz", encodeValue(infoGameBiz()))
                .query("lang",encodeValue(NoticeModule.language))
                .query("auth_appid", encodeValue(authAppid))
                .query("uid", NoticeUtils.uid)
                .query("level", NoticeUtils.level)
                .query("region", NoticeUtils.region)
                .query("bundle_id", ComboApplication.getContext().applicationInfo.packageName)
                .query("platform","android")
                .query("channel_id", SDKInfo.getChannelId().toString())
            // Common headers are added to the same builder before the request is queued.
            // CheckStateCallback receives this handler to act on the reply.
            ComboNetClient.fullCommonHeader(builder)
        }.enqueue(CheckStateCallback(this))
    }

    private fun infoGameBiz(): String {
        return ComboInternal.info().getGameBiz()
    }

    fun getMMainHandler(): Handler {
        return mainHandler;
    }

    private fun destroyLoginWebview() {
        if (loginCacheDialog != null) {
            loginCacheDialog!!.dismiss()
        }
        loginCacheDialog = null
    }

    fun getCacheAuthKeyMap(): HashMap<String, GetAuthKeyEntity> {
        return cacheAuthKeyMap
    }

    fun setCacheAuthKeyMap(cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity>) {
        this.cacheAuthKeyMap = cacheAuthKeyMap
    }

    fun getDialogCache(): HashMap<NoticeDialog, Boolean> {
        return this.dialogCache
    }

    /**
     * Replaces the map object itself, so later puts, and the copy that closeNotice walks, use the
     * new map.
     */
    fun setDialogCache(dialogCache: HashMap<NoticeDialog, Boolean>){
        this.dialogCache = dialogCache
    }


    /**
     * Runs the default cache with isDestroy true. The URL carries the logged-in query when role
     * and server are set, because getUrl decides.
     */
    private fun cacheUnLoginUrl() {
        if (!TextUtils.isEmpty(url)) {
            getUrl { url -> cache(url) }
        }
    }

    /**
     * Synchronous: the callback runs before this returns. When logged in, the query gets game,
     * game_biz, lang, login_need "2", auth_appid, uid and level. Otherwise it gets only game_biz
     * and lang. Common query parameters are added last.
     */
    private fun getUrl(needToast: Boolean = false, callback : (String) -> Unit) {
        val queryMap : HashMap<String, String?>
        if (hasLoginData()) {
            queryMap = hashMapOf<String, String?>(
                Pair("game", ComboInternal.info().getGame()),
                Pair("game_biz", infoGameBiz()),
                Pair("lang", NoticeModule.language),
                Pair("login_need", "2"),
                Pair("auth_appid", authAppid),
                Pair("uid", NoticeUtils.uid),
                Pair("level",NoticeUtils.level)
                )
        }else {
            queryMap = hashMapOf(Pair("game_biz", infoGameBiz()), Pair("lang", NoticeModule.language));
        }
        callback.invoke(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, queryMap)))
    }


    private fun encodeValue(value: String): String {
        if (TextUtils.isEmpty(value)) {
            return ""
        }
        // The one-argument encode uses the platform default charset and turns spaces into plus
        // signs, e.g. "zh cn" becomes "zh+cn".
        return URLEncoder.encode(value)
    }

    /**
     * Counts as logged in only when both the role id and the server id are non-empty.
     */
    private fun hasLoginData(): Boolean {
        val accountChannel = ComboInternal.accountChannelInternal()
        return !TextUtils.isEmpty(accountChannel.roleId) && !TextUtils.isEmpty(accountChannel.serverId)
    }
}
