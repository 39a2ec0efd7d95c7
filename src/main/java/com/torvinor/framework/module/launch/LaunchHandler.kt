/*
 * Handles SDK-level requests through one shared instance: it shows or removes local notifications
 * from JSON or numeric parameters, opens the app's notification settings, opens links in a target
 * app or a browser, checks runtime permissions, and adds a test header to HTTP calls. Links go
 * from openUrl to openAppOrChrome, which falls back to openChrome if starting the activity throws.
 * Each permission request stores its callback in permissionMap under a request code built from
 * permissionIndex. onRequestPermissionsResult must then be called with that same code to find the
 * callback and answer it. Every activity start goes through SDKConfig.instance.activity.
 */
package com.torvinor.framework.module.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.text.TextUtils
import android.util.SparseArray
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * msdk内部跳转进行统一处理，推送，启动参数
 */
class LaunchHandler private constructor() {

    /**
     * Holds pending permission callbacks keyed by request code. An entry is added only when the
     * permission is not yet granted, and it is removed when a result for that code arrives.
     */
    private val permissionMap = SparseArray<IInvokeCallback>()

    /**
     * Written by addHeaderForUiTest and read by the interceptor on OkHttp's threads, so it is
     * volatile to make changes visible without locking.
     */
    @Volatile
    private var uiTestHeaderEnabled = false
    /**
     * Stops the interceptor from being registered twice; after the first call only
     * uiTestHeaderEnabled changes.
     */
    private var uiTestInterceptorAdded = false

    /**
     * Key order matches the type index in getUrlValue: types 0 and 1 take a numeric last path
     * segment, and type 2 takes the id query parameter. The extracted id is appended to each
     * value.
     */
    private val mysUrls = linkedMapOf("article/" to "mihoyobbs://article/",
            "topicDetail/" to "mihoyobbs://topic/",
            "accountCenter/" to "mihoyobbs://user/")
    private val MHY_APP_PACKAGE = "com.landaren.hyperion"
    private val HYL_APP_PACAKGE = "com.landaren.hoyolab"

    /**
     * Offset added to BASE_REQUEST_CODE to form each request code. It wraps to 0 once the code
     * would reach TOP_REQUEST_CODE, so codes cycle from 1000 to 1999.
     */
    var permissionIndex: Int = 0

    /**
     * 显示本地弹窗通知
     * @param params 参数
     */
    fun showNotification(params: String?) {

        try {
            // Through the opt getters, a missing id becomes 0 and a missing title or content
            // becomes an empty string; malformed JSON is only logged.
            val paramObj = JSONObject(params)
            NotificationUtils.show(ComboApplication.getContext(), paramObj.optInt("id"), paramObj.optString("title"), paramObj.optString("content"),
                    true, "", "", "", null)
        } catch (e: JSONException) {
            ComboLog.e("show notification error", e)
        }

    }

    /**
     * 删除id为xx的通知
     * @param params 参数
     */
    fun delNotification(params: String?) {
        try {
            if (params != null) {
                // Non-numeric input throws here, so it is logged and no notification is removed. A
                // null params skips this check and reaches stringToIntSafely with the default 0.
                Integer.parseInt(params)
            }
            NotificationUtils.delNotification(ComboApplication.getContext(), FrameworkTools.stringToIntSafely(params, 0))
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    /**
     * 打开应用的通知设置界面
     */
    fun openNotificationSetting() {
        val intent = Intent()
        val context = ComboApplication.getContext()
        val packageName = context.applicationContext.packageName
        val appUid = context.applicationInfo.uid
        if (VERSION.SDK_INT >= VERSION_CODES.DONUT) {
            // From Android 8.0 the package is passed under the platform extra key; earlier
            // versions use the app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", appUid)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", appUid)
            }
        } else {
            TODO("VERSION.SDK_INT < DONUT")
        }
        val activity = SDKConfig.instance.activity
        activity.startActivity(intent)
    }

    /**
     * msdk 内部跳转
     * @param url 跳转链接
     */
    fun openUrl(url: String?) {
        // For a URL ending in article/123?x=1, the key article/ is at index 0, getUrlValue returns
        // 123, and the app opens with the mapped prefix plus 123. A null id breaks out of the
        // loop, so the URL falls through to the host checks below.
        for ((key, value) in mysUrls) {
            if (url != null && url.contains(key)) {
                val id = getUrlValue(url, mysUrls.keys.indexOf(key)) ?: break
                openAppOrChrome(url, value + id, MHY_APP_PACKAGE)
                return
            }
        }

        // For these hosts, the whole URL is URL-encoded and wrapped in the target app's openURL
        // scheme. Any other URL goes straight to the browser.
        if (url != null && url.contains("bbs.landaren.com")) {
            openAppOrChrome(url, "mihoyobbs://openURL?url=" + URLEncoder.encode(url), MHY_APP_PACKAGE)
            return
        } else if (url != null && url.contains("hoyolab.com")) {
            openAppOrChrome(url, "hoyolab://openURL?url=" + URLEncoder.encode(url), HYL_APP_PACAKGE)
            return
        }
        openChrome(url)
    }

    /**
     * 权限是否已开启
     * @param params 单个权限
     * @return 为空时返回true
     */
    fun isPermissionOpen(params: String?): Boolean {
        // A null or empty permission reports true without any check.
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("request permission but the params is null")
            return true
        }
        return PermissionUtils.checkPermission(SDKConfig.instance.activity, params)
    }

    /**
     * 申请权限
     * @param params 单个权限
     * @param callback 回调
     */
    fun requestPermission(params: String?, callback: IInvokeCallback) {
        // The reset happens before the code is built, so the code used below stays under
        // TOP_REQUEST_CODE.
        if (permissionIndex + Permission.BASE_REQUEST_CODE >= Permission.TOP_REQUEST_CODE) {
            permissionIndex = 0
        }
        // The post-increment uses the old index for this request's code, so the map key below
        // subtracts 1 to get the same value. If the permission is already granted, the callback
        // gets STATE_AGREE at once and nothing is stored.
        if (PermissionUtils.checkPermission(SDKConfig.instance.activity, permissionIndex++ + Permission.BASE_REQUEST_CODE, params)) {
            callbackPermission(callback, Permission.STATE_AGREE)
        } else {
            // keyed by the request code that comes back in onRequestPermissionsResult
            permissionMap.put(permissionIndex - 1 + Permission.BASE_REQUEST_CODE, callback)
        }
    }

    /**
     * UI自动化测试时给网络请求加上标记
     * @param addHeader 是否添加
     */
    fun addHeaderForUiTest(addHeader: Boolean) {
        // The flag is set on every call but the interceptor is added only once, so later calls
        // just switch the header on or off through the shared field.
        ComboNetClient.switchUiAutoTest(addHeader)
        uiTestHeaderEnabled = addHeader
        if (uiTestInterceptorAdded) {
            return
        }
        uiTestInterceptorAdded = true
        // A single interceptor is registered. While the flag is false it forwards requests
        // unchanged.
        val interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                if (!uiTestHeaderEnabled) {
                    return chain.proceed(request)
                }
                // The header is set to 1 on a rebuilt request, replacing any existing x-ui-test
                // value.
                return chain.proceed(request.newBuilder().header("x-ui-test", "1").build())
            }
        }
        OkhttpHelper.addOkHttpClientsInterceptor(interceptor)
    }

    /**
     * 权限申请结果返回
     * @param requestCode 对应调用时指定的code
     * @param permissions 申请的权限
     * @param grantResults 回调
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // The entry is removed before any checks run. A result with empty arrays or an
        // out-of-range code still clears it, and nothing is called back.
        val callback = permissionMap.get(requestCode)
        permissionMap.remove(requestCode)
        if (callback != null && permissions != null && permissions.isNotEmpty() && grantResults != null && grantResults.isNotEmpty()) {
            if (requestCode in Permission.BASE_REQUEST_CODE until Permission.TOP_REQUEST_CODE) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callbackPermission(callback, Permission.STATE_AGREE)
                } else {
                    // Only the first permission and the first grant result are inspected. If
                    // checkShow returns false the refusal is reported as STATE_REFUSE_NOT_SHOW,
                    // otherwise as STATE_REFUSE.
                    if (!PermissionUtils.checkShow(SDKConfig.instance.activity, permissions[0])) {
                        callbackPermission(callback, Permission.STATE_REFUSE_NOT_SHOW)
                    } else {
                        callbackPermission(callback, Permission.STATE_REFUSE)
                    }
                }
            }
        }
    }


    /**
     * 跳转app或者chrome
     * @param primitiveUrl 原始地址
     * @param url 跳转地址
     * @param packageName 包名
     */
    private fun openAppOrChrome(primitiveUrl: String?, url: String, packageName: String) {
        ComboLog.d("open app or chrome $primitiveUrl , $url")
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (VERSION.SDK_INT >= VERSION_CODES.DONUT) {
            // Limiting the intent to this package makes the start throw when that app is missing.
            // The catch then opens the original URL in the browser.
            intent.setPackage(packageName)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            openChrome(primitiveUrl)
        }
    }

    /**
     * 跳转系统浏览器
     * @param url 原始地址
     */
    private fun openChrome(url: String?) {
        val uri = Uri.parse(url)
        // No package is set, so the system chooses a handler for the URI; any failure is only
        // logged.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    /**
     * 获取url中的某一个字段
     * @param url 原始数据
     * @param type 类型
     * @return 字段
     */
    private fun getUrlValue(url: String?, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        // For .../topicDetail/42?a=b, the last segment is 42?a=b and split1[0] is 42. Types 0 and
        // 1 return null unless that part parses as an integer; type 2 skips the check and reads
        // the id query parameter.
        val split = url!!.split("/")
        val last = split[split.size - 1]
        val split1 = last.split("?")
        try {
            if (type != 2) {
                Integer.parseInt(split1[0])
            }
            // If the URL lacks the key for its type, the case falls through to null.
            when (type) {
                0 -> {
                    if (url.contains("article/"))
                        return split1[0]
                }
                1 -> {
                    if (url.contains("topicDetail/"))
                        return split1[0]
                }
                2 -> {
                    if (url.contains("accountCenter/"))
                        return getQuery(url, "id")
                }
            }
        } catch (e: NumberFormatException) {
            return null
        }

        return null
    }

    private fun getQuery(url: String?, name: String?): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(name)
    }

    /**
     * 权限回调
     * @param callback 回调接口
     * @param code 状态码
     */
    private fun callbackPermission(callback: IInvokeCallback, code: Int) {
        // The status code is passed as a string, such as "0" for STATE_AGREE.
        callback.callbackSuccess("permission callback", code.toString())
    }


    companion object {

        /**
         * The single instance lives in a holder object and is created on first access to
         * LaunchHolder.
         */
        var instance: LaunchHandler = LaunchHolder.holder
            get() = field

    }

    private object LaunchHolder {
        val holder = LaunchHandler()

    }

}
