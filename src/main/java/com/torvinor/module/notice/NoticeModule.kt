/*
 * Routes notice and picture-notice requests from the host to the NoticeHandler and
 * NoticePicHandler singletons, and keeps the small amount of state they read: the language, the
 * announcement listeners and the animation flag. Calls arrive either directly through the
 * INoticeInternal methods or by name through the nested Dispatcher, which turns a function name
 * and a params string into the same calls. onGameEnter sets the game config before checking for a
 * pop notice, and when the picture switch is on, that check waits for the picture download. The
 * first use of the object registers a background callback that hides open notice dialogs.
 */
package com.torvinor.module.notice

import android.app.Application
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.INoticeModule.IOnAnnouncementEvent
import java.util.Observer
import org.json.JSONObject

internal object NoticeModule : INoticeInternal {

    /**
     * Starts as "zh-cn" and changes only through setLanguage.
     */
    internal var language = "zh-cn"
        private set

    /**
     * Listeners are kept in registration order, and registering the same one twice keeps two
     * entries; unregister removes only the first match.
     */
    internal val onAnnouncementEvents = arrayListOf<IOnAnnouncementEvent>()

    /**
     * Written only by showNotice; stays true until the first call changes it.
     */
    internal var announcementShowWithoutAnimator = true
        private set

    override fun init(context: Application) {
        NoticeHandler.getInstance().attachBaseContext(context)
    }

    override fun showPopNotice(): String {
        return NoticeHandler.getInstance().showPopNotice().toString()
    }

    override fun showPopImageWithoutReturn(params: String?) {
        // Only the exact string "true" counts as true, so null, "TRUE" or " true" all give false.
        NoticePicHandler.getInstance().showPopImage("true" == params)
    }

    override fun showPopImage(params: String?): String {
        return NoticePicHandler.getInstance().showPopImage("true" == params).toString()
    }

    override fun showNotice(showWithoutAnimator: Boolean) {
        // Stored before open() so the new value is already in place while the notice opens.
        announcementShowWithoutAnimator = showWithoutAnimator
        NoticeHandler.getInstance().open()
    }

    override fun setNoticeUrl(params: String?) {
        NoticeHandler.getInstance().initUrl(params, false)
    }

    override fun closeNotice(params: String?) {
        NoticeHandler.getInstance().closeNotice()
    }

    override fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.add(event)
    }

    override fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.remove(event)
    }

    override fun setUrls(params: String?) {
        NoticeHandler.getInstance().initUrl(params)
    }

    override fun levelUp(params: String?) {
        NoticeHandler.getInstance().clearAuthKey()
    }

    override fun logout() {
        // Empties the auth key map directly, not through the clearAuthKey call that levelUp uses.
        NoticeHandler.getInstance().cacheAuthKeyMap.clear()
    }

    override fun setServerID(params: String?) {
        NoticeHandler.getInstance().setServerId()
    }

    override fun setPicSwitch(params: String?) {
        // Unlike showPopImage, String.toBoolean ignores case, so "TRUE" turns the switch on; null
        // or any other text turns it off.
        NoticePicHandler.getInstance().setOpen(params?.toBoolean() ?: false)
    }

    override fun setVolume(params: String?) {
        WebViewVolume.setWebViewVolume(params.toIntSafely())
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
        language = lang
    }

    override fun onGameInit() {

    }

    override fun onGameEnter(userId: String, region: String) {
        // The game config is set first so that the pop-notice check below runs with it.
        NoticeHandler.getInstance().setGameConfig(SDKInfo.game(), SDKInfo.gameBiz())

        if (NoticePicHandler.getInstance().isOpen()) {
            // With the picture switch on, the pop-notice check runs from the download callback, so
            // it comes after the pictures rather than alongside them.
            NoticePicHandler.getInstance().downloadPic { NoticeHandler.getInstance().hasPopNotice() }
        } else {
            NoticeHandler.getInstance().hasPopNotice()
        }
    }

    override fun onGameExit() {
    }

    /**
     * Runs once, on first access to NoticeModule, so the lifecycle callbacks exist from then on.
     */
    init {
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onForeground() {
                ComboLog.d("onAppForward")
            }

            override fun onBackground() {
                ComboLog.d("onAppBackground")
                // Only dialogs whose cache value is true are hidden; Dialog.hide keeps them alive,
                // unlike dismiss, so they can be shown again.
                for (entry in NoticeHandler.getInstance().dialogCache.entries) {
                    ComboLog.d("onAppBackground:" + entry.key.isShowing + ", " + entry.value)
                    if (entry.value) {
                        ComboLog.d("dialog hide:" + entry.key)
                        entry.key.hide()
                    }
                }
                NoticePicHandler.getInstance().onAppBackground()
            }
        })

        LifecycleManager.registerActivityObserver(
            Observer { _, _ -> }
        )
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // A null params becomes "", and anything JSONObject cannot parse becomes an empty
            // object, so optBoolean("showWithoutAnimator") then yields false.
            val paramsStr = params ?: ""
            val json = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "close_notice" -> closeNotice(paramsStr)
                "set_notice_url" -> setNoticeUrl(paramsStr)
                "show_pop_image" -> NoticeModule.showPopImageWithoutReturn(paramsStr)
                "show_notice" ->
                    NoticeModule.showNotice(
                        json.optBoolean("showWithoutAnimator")
                    )
                else -> {
                    // With a negative callbackId no callback is made and an unknown name is
                    // dropped silently; otherwise the callback gets code -10 and the message.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsStr = params ?: ""
            val json = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // An unknown name returns NO_SUCH_METHOD filled with that name and the Dispatcher
            // class name, e.g. "foo" gives {"ret":"-10","msg":"no such method: foo found in
            // com.torvinor.module.notice.NoticeModule$Dispatcher"}.
            return when (functionName) {
                "show_pop_image" -> NoticeModule.showPopImage(paramsStr)
                "show_pop_notice" -> NoticeModule.showPopNotice()
                else -> NO_SUCH_METHOD.format(functionName, javaClass.name)
            }
        }

        /**
         * Here ret is the string "-10", whereas invoke passes -10 to the callback as a number.
         */
        private const val NO_SUCH_METHOD = "{\"ret\":\"-10\",\"msg\":\"no such method: %s found in %s\"}"
    }
}
