/*
 * Exposes launch-time helpers (user agreement, URLs, permissions, notifications, disk space and
 * test flags) to a string-keyed call bridge. The nested Dispatcher maps each incoming function
 * name to one of these methods. invoke serves calls whose result, if any, comes back later through
 * a DefaultInvokeCallback tied to the caller's index, while invokeReturn serves calls answered at
 * once as a string. Most work is passed on to LaunchHandler.instance or to
 * ComboInternal.uaInternal(). The lifecycle hooks are empty, so this module needs no setup call
 * before use.
 */
package com.torvinor.framework

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.launch.LaunchHandler
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IUAModule
import org.json.JSONObject

object LaunchModule: IComboModuleInterfaceRoot{
    /**
     * Names matched by Dispatcher: IS_PERMISSION_OPEN, IS_NOTIFICATION_OPEN and
     * GET_DISK_FREE_SPACE are handled only by invokeReturn, and the rest only by invoke.
     */
    const val SHOW_USER_AGREEMENT = "show_user_agreement"

    const val OPEN_URL = "open_url"

    const val IS_PERMISSION_OPEN = "is_permission_open"

    const val REQUEST_PERMISSION = "request_permission"

    const val IS_NOTIFICATION_OPEN = "is_notification_open"

    const val OPEN_NOTIFICATION_SETTING = "open_notification_setting"

    const val ENABLE_AUTO_TEST = "enable_auto_test"

    const val ENABLE_UI_AUTO_TEST = "enable_ui_auto_test"

    const val GET_DISK_FREE_SPACE = "get_disk_free_space"

    const val SHOW_NOTIFICATION = "show_notification"

    const val DEL_NOTIFICATION = "del_notification"

    const val SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters"

    fun openUrl(params: String?){
        LaunchHandler.instance.openUrl(params)
    }

    fun enableAutoTest(params: String?) {
        // Only "true", in any letter case, turns the flag on; null or any other text gives false.
        // If uaInternal() returns null, nothing happens.
        ComboInternal.uaInternal()?.setSkipFlag(params.toBoolean())
    }

    fun enableUiAutoTest(params: String?) {
        // Parsed like enableAutoTest, so "TRUE" gives true and "1" gives false.
        LaunchHandler.instance.addHeaderForUiTest(params.toBoolean())
    }

    fun isPermissionOpen(params: String?): Boolean{
        return LaunchHandler.instance.isPermissionOpen(params)
    }

    fun requestPermission(params: String?, callback: IInvokeCallback) {
        LaunchHandler.instance.requestPermission(params, callback)
    }

    fun isNotificationOpen(): Boolean{
        // SDKConfig.instance.activity must already hold a non-null Context, or the cast throws
        // before the check runs.
        return NotificationManagerCompat.from(SDKConfig.instance.activity as Context).areNotificationsEnabled()
    }

    fun getDiskFreeSpace(): String{
        // Free bytes as a decimal string, for example "1073741824"; File.freeSpace gives 0 when
        // the path names no partition.
        return Environment.getExternalStorageDirectory().freeSpace.toString()
    }

    fun openNotificationSetting() {
        LaunchHandler.instance.openNotificationSetting()
    }

    fun showNotification(params: String?) {
        LaunchHandler.instance.showNotification(params)
    }

    fun deleteNotification(params: String?) {
        LaunchHandler.instance.delNotification(params)
    }

    fun showUserAgreement(callback: IInvokeCallback) {
        // The callback reports 0 with an empty message on success and -1 on failure, and the
        // returned bundle is ignored. If uaInternal() is null, the callback is never called.
        ComboInternal.uaInternal()?.show(object : IUAModule.IUACallback {
            override fun onFinished(result: Boolean, bundle: Bundle?) {
                if (result) {
                    callback.callback(0, "")
                } else {
                    callback.callback(-1, "userAgreement show fail")
                }
            }
        })
    }

    fun showUserAgreementWithParams(params: String?, callback: IInvokeCallback) {
        // A null params throws here; calls through Dispatcher pass "" in place of null.
        ComboInternal.uaInternal()?.showWithParams(params!!, object : IUAModule.IUACallback {
            override fun onFinished(result: Boolean, bundle: Bundle?) {
                if (result) {
                    callback.callback(0, "")
                } else {
                    callback.callback(-1, "userAgreement show fail")
                }
            }
        })
    }

    /**
     * These hooks do nothing, so init, environment and language settings have no effect on this
     * module.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher: IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Because of this default, no handler below ever receives null.
            val paramsString = params ?: ""
            // Parsed only to check the params; the result is not used
            try {
                // For the "" default this throws a JSONException, which is swallowed, so non-JSON
                // params still reach the handlers unchanged.
                val jsonObj = JSONObject(paramsString)
            } catch (e: Exception) {

            }
            when (functionName) {
                SHOW_USER_AGREEMENT -> {
                    // The index identifies the caller's pending request, so the later result is
                    // delivered to the right caller.
                    showUserAgreement(DefaultInvokeCallback(index, SHOW_USER_AGREEMENT))
                }
                OPEN_URL -> {
                    // This branch and the others without a DefaultInvokeCallback send no reply to
                    // the caller.
                    openUrl(paramsString)
                }
                REQUEST_PERMISSION -> {
                    requestPermission(paramsString, DefaultInvokeCallback(index, REQUEST_PERMISSION))
                }
                OPEN_NOTIFICATION_SETTING -> {
                    openNotificationSetting()
                }
                ENABLE_AUTO_TEST -> {
                    enableAutoTest(paramsString)
                }
                ENABLE_UI_AUTO_TEST -> {
                    enableUiAutoTest(paramsString)
                }
                SHOW_NOTIFICATION -> {
                    showNotification(paramsString)
                }
                DEL_NOTIFICATION -> {
                    deleteNotification(paramsString)
                }
                SHOW_USER_AGREEMENT_WITH_PARAMETERS -> {
                    showUserAgreementWithParams(paramsString, DefaultInvokeCallback(index, SHOW_USER_AGREEMENT_WITH_PARAMETERS))
                }
                else -> {
                    // A negative index means the caller expects no reply, so an unknown name is
                    // dropped silently; otherwise it gets code -10.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsString = params ?: ""
            // Parsed only to check the params; the result is not used
            try {
                val jsonObj = JSONObject(paramsString)
            } catch (e: Exception) {

            }
            when (functionName) {
                IS_PERMISSION_OPEN -> {
                    // Booleans come back as the text "true" or "false".
                    return isPermissionOpen(paramsString).toString()
                }
                IS_NOTIFICATION_OPEN -> {
                    return isNotificationOpen().toString()
                }
                GET_DISK_FREE_SPACE -> {
                    return getDiskFreeSpace().toString()
                }
                else -> {
                    // Unknown names get a JSON error whose ret is the string "-10", not a number.
                    // The message names the class
                    // "com.torvinor.framework.LaunchModule$Dispatcher".
                    return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
                }
            }
        }

    }
}
