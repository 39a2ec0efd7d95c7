/*
 * Drives the new-device verification screen for the temporary account held in SdkConfig:
 * construction reads the verification way and switchable flag from the intent, then builds the
 * DeviceGrantView and wires its buttons to the presenter, or finishes and reports a login failure
 * when either the way or the account is missing. Sending a code goes to the presenter's check, and
 * entering one goes to grant. A captcha flow runs through GeeManager, which this class joins as a
 * subscriber, and startMMT must store the captcha key before the flow starts because getGeeKey and
 * onSuccess read it.
 */
package com.dalvivex.sdk.platform.module.other

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.view.DeviceGrantView
import com.dalvivex.sdk.platform.module.web.WebManager
import org.json.JSONObject

/**
 * 增加设备验证
 */
class DeviceGrantActivity(sdkActivity: SdkActivity, intent: Intent) :
        BaseMvpActivity<DeviceGrantPresenter>(sdkActivity, intent), GeeSubscriber {
    /**
     * Declared above the init block so its null initializer runs first and the view assigned in
     * init is kept; Kotlin runs property initializers and init blocks in source order.
     */
    private var mLayout: DeviceGrantView? = null

    /**
     * Holds the way read from the intent; stays empty when init finishes the screen, so
     * getBackModel then skips its email branch.
     */
    private var grantWay = ""

    /**
     * Called by GeeManager when the captcha passes; empty results are ignored. The request id
     * comes from the key stored by startMMT, and preGrant is sent only while a temporary account
     * exists.
     */
    override fun onSuccess(result: String?) {
        //正常流程:mmt_result:
        // {"version":"1.0", "result":"success", "geetest_challenge":"geetest_validate":"geetest_seccode":}}
        if (TextUtils.isEmpty(result)) return
        val jsonOject = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        val user = SdkConfig.getInstance().tempAccountEntity
        if (user != null)
            mPresenter.preGrant(user, grantWay, geeJson?.getString("request_id"), jsonOject.getString("geetest_challenge"),
                    jsonOject.getString("geetest_seccode"), jsonOject.getString("geetest_validate"))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getPresenter(): DeviceGrantPresenter {
        return DeviceGrantPresenter(this)
    }

    /**
     * Picks the class name of the screen shown on back. From Way_BindMobile with an email on file,
     * back reopens this class on Way_Email with switching allowed, through a backIntent created
     * only once. Otherwise the account selection screen is chosen when countByTypes(2, 3) finds
     * any stored account, else the account login screen.
     */
    override fun getBackModel(): String? {
        val user = SdkConfig.getInstance().tempAccountEntity
        return if (grantWay == "Way_BindMobile" && user != null && !TextUtils.isEmpty(user.email)) {//发现邮箱，更多选项返回
            if (backIntent == null) {
                backIntent = Intent().apply {
                    putExtra("device_grant_way", "Way_Email")
                    putExtra("device_grant_switchable", true)
                }
            }
            DeviceGrantActivity::class.java.name
        } else if (AccountEntityDaoImpl().countByTypes(2, 3) > 0) {
            "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
        } else {
            "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
        }
    }

    init {
        // Tracks first, so the event is sent even when the extras are invalid and the screen
        // closes right away.
        trackNewDeviceEmailReveal()
        val way = intent.getStringExtra("device_grant_way")
        val switchable = intent.getBooleanExtra("device_grant_switchable", false)
        val user = SdkConfig.getInstance().tempAccountEntity
        if (!TextUtils.isEmpty(way) && user != null) {
            grantWay = way!!
            mLayout = DeviceGrantView(sdkActivity, way, switchable)
            sdkActivity.setContentView(mLayout)
            // The main button grants with whatever is typed in the captcha field, the same call
            // inputFinish makes with a completed code.
            mLayout?.setMainStyleListener(View.OnClickListener {
                mPresenter.grant(mLayout?.sendCaptchaInput?.text, user, way)
            })
            mLayout?.action = (object : DeviceGrantView.Action {
                override fun inputFinish(code: String?) {
                    mPresenter.grant(code, user, way)
                }

                override fun sendCode() {
                    mPresenter.check(user.email, user.mobile, way)
                }

                // Toggles between the two known ways; any other way yields an empty string, which
                // makes the relaunched screen finish and report -12. The new screen may switch
                // again only when the account has both an email and a mobile.
                override fun switch_() {
                    var switchWay = ""
                    if (TextUtils.equals(way, "Way_Email")) {
                        switchWay = "Way_BindMobile"
                    } else if (TextUtils.equals(way, "Way_BindMobile")) {
                        switchWay = "Way_Email"
                    }
                    this@DeviceGrantActivity.switch_(switchWay, !TextUtils.isEmpty(user.email) && !TextUtils.isEmpty(user.mobile))
                }

            })

            // Registers after the layout exists; onDestroy hands this same subscriber back to
            // GeeManager.
            GeeManager.getInstance().configGee(mSdkActivity)
            GeeManager.getInstance().add(this)
            // The close control opens the help page, passing this class name and the original
            // intent.
            mLayout?.setCloseOnClickListener(View.OnClickListener {
                WebManager.getInstance().load(MDKOverSeaDomain.getGrantHelpUrl(),
                        DeviceGrantActivity::class.java.name, intent, "")
            })

        } else {
            mSdkActivity.finish()
            LoginManager.getInstance().loginFailed(-12, "grantWay(" + way + ") or account is null")
        }
    }

    private var geeJson: JSONObject? = null
    /**
     * Requires startMMT to have stored a key first; a null key makes the !! throw.
     */
    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * Stores the key before starting the flow, since getGeeKey and onSuccess read it during the
     * flow.
     */
    fun startMMT(gee_gt: JSONObject? = null) {
        geeJson = gee_gt
        GeeManager.getInstance().startFlow()
    }

    /**
     * Starts the view's timer once the presenter reports that a code was sent.
     */
    fun getCaptchaSuccess() {
        mLayout?.startTiming()
    }

    /**
     * Relaunches SdkActivity from the current top activity with this class as model.
     * FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing SdkActivity in the task and,
     * without SINGLE_TOP, recreates it, so the new extras take effect instead of stacking a second
     * screen.
     */
    private fun switch_(way: String?, switchable: Boolean) {
        val topActivity = ComboApplication.getCurrentActivity()
        val dialogIntent = Intent(topActivity, SdkActivity::class.java)
        dialogIntent.putExtra("model", DeviceGrantActivity::class.java.name)
        dialogIntent.putExtra("device_grant_way", way)//DeviceGrantActivity
        dialogIntent.putExtra("device_grant_switchable", switchable)//DeviceGrantActivity
        dialogIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        topActivity.startActivity(dialogIntent)
    }

    private fun trackNewDeviceEmailReveal() {
        MDKTracker.traceVerify(1, 1)
    }

}
