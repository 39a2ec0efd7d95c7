/*
 * Connects SDK activities to the replaceable UI system and offers lookup helpers. Back press,
 * destroy and activity result calls are forwarded to a UI event whose id comes from the activity's
 * class name. These methods return true only when a mapping exists, so callers can fall back to
 * their own handling. The other helpers read the combo application's current activity to get its
 * model, finish it, or pick a control that supplies the gee manager. The rest resolve three-part
 * element ids or build the login option list from the SDK init config.
 */
package com.dalvivex.sdk.platform.coordinator

import android.content.Intent

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.BaseActivity

@Suppress("DEPRECATION")
object CoordinatorUtils {
    fun tryNotifyEventsOnBackpress(activity: BaseActivity): Boolean {
        val uiEventId = getUIElementIdViaInstance(activity)
        if (uiEventId != null) {
            ReplaceableUIManager.getInterfaceEvent(uiEventId).onBackPressed()
            return true
        }
        return false
    }

    fun tryNotifyEventsOnActivityDestroy(activity: BaseActivity): Boolean {
        val uiEventId = getUIElementIdViaInstance(activity)
        if (uiEventId != null) {
            // The event is removed from the UI stack before onDestroyed runs, and true is returned
            // only when the lookup yields a non-null event.
            ReplaceableUIManager.getInterfaceEvent(uiEventId)?.let { event ->
                UIStack.remove(event)
                event.onDestroyed()
                return true
            }
        }

        return false
    }

    fun tryNotifyEventsOnActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        val uiEventId = getUIElementIdViaInstance(activity)
        if (uiEventId != null) {
            ReplaceableUIManager.getInterfaceEvent(uiEventId).onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    fun isUIEventNative(eventId: String): Boolean {
        // Any event that is not a bridge proxy counts as native.
        return ReplaceableUIManager.getInterfaceEvent(eventId) !is BridgeProxyUIEvent
    }

    fun getCurrentActivityModel(): BaseActivity? {
        return ComboApplication.getCurrentActivity().let { current ->
            if (current is SdkActivity) current.baseModel
            else null
        }
    }

    fun finishSDKActivity() {
        ComboApplication.getCurrentActivity()?.let { activity ->
            if (activity is SdkActivity)
                activity.finish()
            else
                LogUtils.w("avoid finishing a non-sdk type class, skipped")
        }
    }

    fun getTopMostGeeManagerControl(): GeeManagerControl {
        val currentActivity = ComboApplication.getCurrentActivity()

        // The checks run in order: the activity itself, then an SDK activity's model, then a
        // fallback. The fallback configures the shared GeeManager instance with the current
        // activity on every call.
        return if (currentActivity is GeeManagerControl) {
            // activity自身实现GeeManagerControl
            currentActivity
        } else if (currentActivity is SdkActivity && currentActivity.baseModel is GeeManagerControl) {
            // newly-added sdk activity
            currentActivity.baseModel as GeeManagerControl
        } else {
            // 前面无实现GeeManagerControl的activity
            object : GeeManagerControl {
                override fun getGeeManager(): GeeManager = GeeManager.getInstance().also { it.configGee(currentActivity) }
            }
        }
    }

    /**
     * 根据elementId获取对应ui中的元素
     */
    fun getElementById(elementId: String): ComboElement {
        // For example, "Login.OverseaAccountLogin.X" splits into three parts. The first two are
        // rejoined as the event id "Login.OverseaAccountLogin", and the full string is the element
        // id. Any other part count throws.
        val ids = elementId.split(".")
        if (ids.size != 3) {
            throw IllegalArgumentException("invalid elementId format: $elementId")
        }
        val uiEventId = "${ids[0]}.${ids[1]}"
        val uiEvent = ReplaceableUIManager.getInterfaceEvent(uiEventId)
        return uiEvent.elementsManager().getElement(elementId)
    }

    /**
     * 计算账号登录界面中展示的登录方式
     */
    fun calculateLoginPlatforms(): List<String> {
        // "ts" comes first when guest login is enabled, followed by the other logins. With more
        // than three entries, "more" is inserted at index 2, so ts,a,b,c becomes ts,a,more,b,c.
        val enableAccountLogins = ArrayList<String>()

        // 如果游客登录打开，优先展示游客登录选项
        if (SdkConfig.getInstance().getInitConfig().supportGuestLogin()) {
            enableAccountLogins.add("ts")
        }

        // 添加支持的登录方式
        enableAccountLogins.addAll(SdkConfig.getInstance().getInitConfig().supportOtherLogin())

        // 如果总共添加了超过3种登录方式，则在第3位附加 “更多” (more)
        if (enableAccountLogins.size > 3) {
            // 插入 "more"
            enableAccountLogins.add(2, "more")
        }

        return enableAccountLogins
    }

    private fun getUIElementIdViaInstance(activity: BaseActivity): String? {
        // Matching uses the exact runtime class name, so any other class, including a subclass,
        // gets null and the try methods return false.
        return when (activity.javaClass.name) {
            "com.dalvivex.sdk.platform.module.login.AccountLoginActivity" -> "Login.OverseaAccountLogin"
            "com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity" -> "Common.Loading"
            else -> null
        }
    }
}
