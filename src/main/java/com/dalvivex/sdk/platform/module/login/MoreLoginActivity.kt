/*
 * Fills the flexible login screen with big-template entries for guest and the configured
 * third-party platforms, or finishes at once when there are none. Its presenter comes from
 * AccountLoginComboUIEvent and its back model is AccountLoginActivity.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent
import com.dalvivex.sdk.platform.module.login.view.MoreLoginLayout

/**
 * 更多界面的页面，展示游客及其他第三方登录方式
 */
class MoreLoginActivity(sdkActivity: SdkActivity, intent: Intent)
    :FlexibleLoginActivity<MoreLoginActivity, AccountLoginPresenter>(sdkActivity, intent) {

    companion object{
        @JvmField var m__m: RuntimeDirector? = null
    }

    init{
        val loginLayouts = getLoginSelectLayouts(1)
        // With no platforms, nothing is shown and the screen finishes during construction.
        if(!loginLayouts.isEmpty()){
            val moreLoginLayout = MoreLoginLayout(sdkActivity, true, loginLayouts)
            sdkActivity.setContentView(moreLoginLayout)
        }else{
            finish()
        }
    }


    override fun getPlatforms(): MutableList<String>  {

        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as MutableList<String>
        } else {
            // Guest comes first as "ts", followed by the config's other platforms in their given
            // order.
            val result: MutableList<String> = ArrayList()
            if (SdkConfig.getInstance().initConfig.supportGuestLogin()) {
                result.add("ts")
            }
            result.addAll(SdkConfig.getInstance().initConfig.supportOtherLogin())

            // 超过三种时去掉前两种
            if (result.size > 3) {
                // Example: ts, gl, fb, tw has four entries, so ts and gl are removed, leaving fb
                // and tw; a list of exactly three is kept whole.
                result.removeAt(0)
                result.removeAt(0)
            }


            result
        }
    }

    /**
     * The !! throws a NullPointerException if AccountLoginComboUIEvent has no presenter to return.
     */
    override fun getPresenter(): AccountLoginPresenter {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as AccountLoginPresenter
        } else AccountLoginComboUIEvent.getPresenter()!!
    }

    override fun getBackModel(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
        }

        return AccountLoginActivity::class.java.name
    }


}
