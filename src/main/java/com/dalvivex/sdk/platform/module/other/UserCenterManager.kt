/*
 * Opens the web user center for the signed-in account, passing its uid, its token and the
 * supported third-party login identifiers as URL parameters. openUserCenter shows a toast and
 * stops when there is no current account or the stored "login_status_os" flag is true. Callers
 * reach it through the lazily created singleton that getInstance returns.
 */
package com.dalvivex.sdk.platform.module.other

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.web.WebManager

class UserCenterManager {
    /**
     * 打开用户中心
     */
    fun openUserCenter() {
        val runtimeDirector: RuntimeDirector? = runtimeDirector
        // A redirect replaces the whole method body, and nothing below runs.
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        val isTokenOutDate :Boolean = PreferenceTools.getBoolean(
            ComboApplication.getContext(),
            "login_status_os"
        )
        if (SdkConfig.getInstance().currentAccountEntity == null || isTokenOutDate) {
            ToastUtils.show(
                OSTools.getString("login_first")
            )
            return
        }
        var token = ""
        var aid = ""
        // Guest accounts open the page with aid and token left as empty strings.
        if (SdkConfig.getInstance().currentAccountEntity.type != AccountEntity.TYPE_GUEST){
            token = SdkConfig.getInstance().currentAccountEntity.token
            aid = SdkConfig.getInstance().currentAccountEntity.uid
        }
        //将支持的第三方登录标识转换为用户中心参数，以逗号分隔
        var loginIdentifys = SdkConfig.getInstance().initConfig.supportOtherLogin()
        var identify_str = ""
        // For example, ["gl", "fb"] builds ",google,facebook", and the leading comma is removed
        // below, giving "google,facebook".
        for (type: String in loginIdentifys){
            identify_str += "," + when (type) {
                "tw" -> "twitter"
                "gl" -> "google"
                "fb" -> "facebook"
                else -> ""
            };
        }
        // Checking for an empty string first keeps substring(1) from throwing when no identifiers
        // were added.
        if (identify_str.isNotEmpty()){
            //去掉开头的逗号
            identify_str = identify_str.substring(1)
        }

        WebManager.getInstance().load(
            MDKOverSeaDomain.getUserCenterUrl(aid, token, identify_str),
            null,
            null,
            2,
            OSTools.getString("user_center")
        )
    }

    companion object {
        fun getInstance(): UserCenterManager {
            val runtimeDirector: RuntimeDirector? = runtimeDirector
            return if (runtimeDirector?.isRedirect(0) == true) {
                (runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as UserCenterManager)
            } else {
                // This is double-checked locking: the volatile INSTANCE makes a thread see a fully
                // built manager, and the second read inside synchronized stops two threads from
                // each creating one.
                var manager = INSTANCE
                if (manager == null) {
                    synchronized(this) {
                        manager = INSTANCE
                        if (manager == null) {
                            manager = UserCenterManager()
                            INSTANCE = manager
                        }
                    }
                }
                // The !! cannot fail here, because every path above leaves manager assigned.
                manager!!
            }
        }

        private var runtimeDirector: RuntimeDirector? = null
        @Volatile
        private var INSTANCE: UserCenterManager? = null
    }
}
