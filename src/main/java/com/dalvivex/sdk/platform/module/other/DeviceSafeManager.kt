/*
 * Decides whether the signed-in account should be warned about other devices and, if so, fetches
 * the device list and opens the reminder screen before login finishes. A caller checks
 * needDeviceRemind and then calls deviceRemind, which posts the account's token and uid to the
 * "otherDevicesList" endpoint. Its callback either stores the returned entity and calls
 * gotoDeviceRemind, or hands control back to LoginManager.afterLogin. The stored entity is state
 * shared between the callback and gotoDeviceRemind, so it must be set before the screen is
 * launched. Each method first asks a RuntimeDirector whether to redirect and, if it should,
 * returns what invocationDispatch produces instead of running its own body.
 */
package com.dalvivex.sdk.platform.module.other

import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import com.dalvivex.sdk.platform.module.login.LoginManager

class DeviceSafeManager {

    /**
     * Holds the last non-null device list received by deviceRemind's success callback;
     * gotoDeviceRemind reads it as an extra, and it stays null until such a response arrives.
     */
    private var entity: ListDevicesEntity? = null

    /**
     * 判断是否需要设备提醒：email mobile 都为空 且 account name 不为空
     *
     */
    fun needDeviceRemind(): Boolean {
        val runtimeDirector: RuntimeDirector? = runtimeDirector
        // TextUtils.isEmpty treats null and "" alike, so name "abc" with email "" and mobile null
        // gives true, while any non-empty email or mobile, or having no current account, gives
        // false.
        return if (runtimeDirector?.isRedirect(0) == true) {
            (runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean)
        } else (SdkConfig.getInstance().currentAccountEntity != null && !TextUtils.isEmpty(
            SdkConfig.getInstance().currentAccountEntity.name
        ) && TextUtils.isEmpty(SdkConfig.getInstance().currentAccountEntity.email) && TextUtils.isEmpty(
            SdkConfig.getInstance().currentAccountEntity.mobile
        ))
    }

    /**
     * 请求其他设备列表，有设备时跳转设备提醒，否则继续登录流程
     */
    fun deviceRemind() {
        val runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // With no current account the safe calls put null values into the body rather than
        // throwing.
        val map: MutableMap<String, Any?> = mutableMapOf(
            "game_token" to SdkConfig.getInstance().currentAccountEntity?.token,
            "account_id" to SdkConfig.getInstance().currentAccountEntity?.uid,
        )
        ComboNetClient.default()
            .requestWithUrlId("otherDevicesList")
            .withRequestConfig {
                val runtimeDirector2: RuntimeDirector? = runtimeDirector
                // A redirect here must return a non-null builder, because the cast result is
                // forced with !! and a null would throw.
                if (runtimeDirector2?.isRedirect(0) == true) {
                    return@withRequestConfig (runtimeDirector2.invocationDispatch(
                        0,
                        this,
                        it
                    ) as OkHttpRequestBuilder?)!!
                }
                it.post(map)
                it.headers("Content-Type" to "application/json")
            }
            .enqueue(object : ComboResponseCallback<ListDevicesEntity?>() {
                override fun onSuccess(entity: ListDevicesEntity?) {
                    val runtimeDirector2: RuntimeDirector? = runtimeDirector
                    if (runtimeDirector2?.isRedirect(0) == true) {
                        runtimeDirector2.invocationDispatch(0, this, entity)
                        return
                    }
                    // A null body skips the reminder and lets login finish through afterLogin.
                    if (entity == null) {
                        LoginManager.getInstance().afterLogin(
                            false, false, false,
                            SdkConfig.getInstance().currentAccountEntity,
                            null, null
                        )
                        return
                    }
                    // Stored before gotoDeviceRemind runs, because that method reads this field
                    // rather than taking a parameter.
                    this@DeviceSafeManager.entity = entity
                    // Only a non-empty device list opens the reminder; a null or empty list
                    // continues login with the same afterLogin arguments as the null-body and
                    // failure paths.
                    if (entity.devices != null && entity.devices!!.size > 0) {
                        gotoDeviceRemind()
                    } else {
                        LoginManager.getInstance().afterLogin(
                            false,
                            false,
                            false,
                            SdkConfig.getInstance()
                                .currentAccountEntity, null, null
                        )
                    }
                }

                override fun onFailure(code: Int, throwable: Throwable?) {
                    val runtimeDirector2: RuntimeDirector? = runtimeDirector
                    if (runtimeDirector2?.isRedirect(1) == true) {
                        runtimeDirector2.invocationDispatch(
                            1,
                            this,
                            code, throwable)
                        return
                    }
                    // A failed request is only logged at debug level and does not stop login.
                    ComboLog.d("listNewerDevices api error")
                    LoginManager.getInstance().afterLogin(
                        false, false, false,
                        SdkConfig.getInstance().currentAccountEntity,
                        null, null
                    )
                }
            })

    }

    private fun gotoDeviceRemind() {
        val runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        val intent = Intent(
            ComboApplication.getCurrentActivity(),
            SdkActivity::class.java
        )
        // SdkActivity is given the fully qualified name of the reminder activity under the "model"
        // key.
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.DeviceRemindActivity")
        // The nullable cast lets a null field pass as a null extra instead of throwing.
        intent.putExtra("device_remind_data", this.entity as Parcelable?)
        // CLEAR_TOP finishes any activities above an existing SdkActivity in the task, so the
        // reminder is not stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ComboApplication.getCurrentActivity()
            .startActivity(intent)
    }

    companion object {
        /**
         * Read from the holder once, when the companion is initialised, so a later redirect in the
         * holder getter does not change this value unless instance is reassigned.
         */
        var instance: DeviceSafeManager =
            DeviceSafeManagerHolder.holder
        private var runtimeDirector: RuntimeDirector? = null
    }

    private object DeviceSafeManagerHolder {
        private var runtimeDirector: RuntimeDirector? = null
        /**
         * The getter returns the manager created when the holder was initialised, unless a
         * redirect supplies another one; a redirect that returns null throws because of the !!.
         */
        val holder: DeviceSafeManager = DeviceSafeManager()
            get() {
                val runtimeDirector: RuntimeDirector? =
                    runtimeDirector
                return if (runtimeDirector?.isRedirect(0) == true) {
                    (runtimeDirector.invocationDispatch(
                        0,
                        this,
                        *ArrayHelper.EMPTY
                    ) as DeviceSafeManager?)!!
                } else field
            }
    }

}
