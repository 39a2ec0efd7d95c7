/*
 * Routes push calls made by function name through Dispatcher either to alias registration, keyed
 * by the Firebase installation id, or to local notification scheduling through LocalPushManager.
 * Alias calls first fetch the installation id asynchronously in idFromFirebase, then hand it to
 * reportAlias or serverDelAlias, whose boolean result becomes success or a -201 failure on the
 * caller's IInvokeCallback. On activity start and on each new intent, parseIntent reads the
 * "mihoyo_ext" extra and raises a receive_remote_push notification. onActivityInit also
 * initialises LocalPushManager with the SDK activity.
 */
package com.torvinor.module.push.impl

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.BasePushModuleImpl
import com.torvinor.module.push.impl.localpush.LocalPushManager
import com.torvinor.openapi.ComboApplication
import com.google.firebase.installations.FirebaseInstallations
import com.landaren.combo.PermissionUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONObject

object FirebaseCloudMessagingPush : BasePushModuleImpl() {
    fun setAlias(params: String?, callback: IInvokeCallback) {
        // If the installation id cannot be fetched, the same -201 failure is sent as when the
        // server rejects the alias, so the caller cannot tell the two cases apart.
        idFromFirebase({ callback.callback(-201, "设置alias失败", "alias" to params) }) { id ->
            reportAlias(id, params) {
                if (it) {
                    callback.callbackSuccess("set alias success", "alias" to params)
                } else {
                    callback.callback(-201, "设置alias失败", "alias" to params)
                }
            }
        }
    }

    fun deleteAlias(params: String?, callback: IInvokeCallback) {
        idFromFirebase({ callback.callback(-201, "删除alias失败", "alias" to params) }) { id ->
            serverDelAlias(id, params) {
                if (it) {
                    // Success here goes through callback with code 0 rather than callbackSuccess,
                    // so its shape differs from setAlias.
                    callback.callback(0, "删除alias成功", "alias" to params)
                } else {
                    callback.callback(-201, "删除alias失败", "alias" to params)
                }
            }
        }
    }

    fun addLocalNotification(params: String?) {
        val context = ComboApplication.getContext()
        if (context != null) {
            // Without exact-alarm permission the request is dropped with only a report; the caller
            // gets no signal.
            if (!PermissionUtils.hasAlarmPermission(context)) {
                kibanaReport("SCHEDULE_EXACT_ALARM not granted, skip push")
                return
            }
            val map = json2Map(params)
            // Only key presence is checked. For example, {"notification_id":5,"time":60000}
            // schedules id 5 with an empty title, content and ext, because those three fall back
            // to empty strings.
            if (map.keys.contains("notification_id") && map.keys.contains("time")) {
                val notificationId: Long = getLongSaft(map["notification_id"].toString())
                val title: String = map["title"]?.toString() ?: ""
                val time: Long = getLongSaft(map["time"].toString())
                val content: String = map["content"]?.toString() ?: ""
                val ext: String = map["ext"]?.toString() ?: ""
                LocalPushManager.getInstance()
                    .add(notificationId, title, content, time, "", ext, "jpush_notification_icon", "")
            } else {
                ComboLog.w("notification id is null or time is null")
            }
        }
    }

    fun removeLocalNotification(params: String?) {
        // Params are taken as the bare id, not JSON, so "42" removes notification 42.
        LocalPushManager.getInstance().delete(getLongSaft(
            params
        ))
    }

    fun clearLocalNotification(params: String?) {
        LocalPushManager.getInstance().clear()
    }

    override fun onActivityInit() {
        // The intent that started the activity is parsed too, so an ext extra carried by that
        // launch intent is forwarded as well as those arriving later through onNewIntent.
        parseIntent(SDKConfig.instance.activity.intent)
        LocalPushManager.getInstance().init(SDKConfig.instance.activity, OnActivityInitLocalCallback())
    }

    override fun onNewIntent(intent: Intent?) {
        parseIntent(intent)
    }

    override fun onGameInit() {

    }

    override fun setEnvironment(env: Int) {

    }

    override fun onGameEnter(userId: String, region: String) {
        // aliasType 0 turns off the automatic alias and 2 registers it through reportAlias,
        // ignoring the result; any other value does nothing here.
        if (aliasType == 0) {
            ComboLog.i("need not auto set alias on enter game")
            return
        }
        if (aliasType == 2) {
            ComboLog.i("auto set alias by server")
            idFromFirebase { id ->
                reportAlias(id) { }
            }
        }
    }

    override fun onGameExit() {
    }

    override fun setLanguage(lang: String) {

    }

    private fun parseIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        var ext = ""
        //点击push后，ext字段放在extra里面
        if (intent.extras != null) {
            // Only the "mihoyo_ext" extra is read; if it is absent or empty, no notification is
            // raised.
            for (key in intent.extras!!.keySet()) {
                if (TextUtils.equals(key, "mihoyo_ext")) {
                    intent.extras!![key]?.let {
                        ext = it.toString()
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(ext)) {
            // Title and content are sent empty because the intent path only recovers the ext
            // extra.
            InvokeNotify.notify("receive_remote_push", "title" to "", "content" to "", "ext" to ext)
        }
    }

    /**
     * Passes the installation id to callback when the task completes; on failure a warning is
     * logged and onFailure runs.
     */
    private fun idFromFirebase(onFailure: () -> Unit = {}, callback: (token: String) -> Unit) {
        val firebaseInstallations = FirebaseInstallations.getInstance()
        // The listener runs after the task finishes, so alias callbacks arrive after setAlias or
        // deleteAlias has already returned.
        firebaseInstallations.id.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                ComboLog.w("getInstanceId failed", task.exception)
                onFailure.invoke()
                return@addOnCompleteListener
            }
            // The task result is the installation id, passed on as the token.
            val token = task.result
            ComboLog.d("token :$token")
            callback.invoke(token)
        }
    }

    private fun kibanaReport(msg: String) {
        val data = HashMap<String, String>()
        data["push_module"] = msg
        KibanaDataReport.getInstance().report(data)
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params are turned into an empty string before any handler receives them.
            val paramsCheck = params ?: ""
            val json = try {
                JSONObject(paramsCheck)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_alias" -> setAlias(paramsCheck, DefaultInvokeCallback(index, "set_alias"))

                "delete_alias" -> deleteAlias(paramsCheck, DefaultInvokeCallback(index, "delete_alias"))

                "add_local_notification" -> addLocalNotification(paramsCheck)

                "remove_local_notification" -> removeLocalNotification(paramsCheck)

                "clear_local_notification" -> clearLocalNotification(paramsCheck)

                else -> if (index >= 0) {
                    // An unknown name gets a -10 reply only when index is non-negative; otherwise
                    // it is ignored.
                    DefaultInvokeCallback(index, "")
                        .callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsCheck = params ?: ""
            val json = try {
                JSONObject(paramsCheck)
            } catch (e: Exception) {
                JSONObject()
            }

            // No synchronous functions are exposed, so every name returns a -10 JSON error naming
            // the Dispatcher class.
            return when (functionName) {
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher.javaClass.name}\"}"
            }
        }
    }
}
