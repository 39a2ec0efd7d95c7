/*
 * Runs the phone verification screen inside a host SdkActivity: it builds the layout, wires the
 * layout's callbacks to VerifyPhonePresenter and takes part in the Gee verification flow as a
 * GeeSubscriber. Sending a code starts with the presenter's check. startMMT stores the Gee JSON
 * and starts the flow, and onSuccess turns the flow result into a createTicket call. Closing the
 * screen records a timestamp per account, finishes the host and reports a login result.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.bind.view.BindEmailLayout
import com.dalvivex.sdk.platform.module.bind.view.VerifyPhoneLayout
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import org.json.JSONObject

class VerifyPhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<VerifyPhonePresenter>(sdkActivity), GeeSubscriber{

    lateinit var mLayout: VerifyPhoneLayout
    /**
     * Set only by startMMT and read by getGeeKey and for request_id in onSuccess, so it has to be
     * stored before the flow asks for it or reports back.
     */
    private var geeJson:JSONObject? = null

    init {

//        设置页面动作
        mLayout = if(ConfigCenter.prodConfig().config.containsKey("disable_email_bind_skip")&&ConfigCenter.prodConfig().config["disable_email_bind_skip"] is Boolean){
            var disableSkip = ConfigCenter.prodConfig().config["disable_email_bind_skip"] as Boolean
            VerifyPhoneLayout(sdkActivity,!disableSkip)
        }else{
            VerifyPhoneLayout(sdkActivity,true)
        }
        sdkActivity.setContentView(mLayout)

        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_REVEAL)

        // This button and inputFinish both send the code through the same presenter call.
        mLayout.setMainStyleListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mPresenter.verifyMobileCaptcha(mLayout.sendCaptchaInput?.text)
            }

        })
        mLayout.action = object : VerifyPhoneLayout.Action,BindEmailLayout.Action{
            override fun inputFinish(captcha: String?) {
                mPresenter.verifyMobileCaptcha(captcha)
            }
            override fun sendCode() {
                checkMMTToggle()

            }
        }

        // Configures Gee with the host activity and registers this screen so that getGeeKey and
        // onSuccess are called on it. onDestroy removes the registration again.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)

        mLayout.setCloseOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The key includes the current uid, so each account keeps its own dismiss time.
                // loginSucceed then finishes the host.
                PreferenceTools.saveLong(mSdkActivity,"oversea_bind_email_dialog_time_"+ SdkConfig.getInstance().currentAccountEntity.uid,System.currentTimeMillis())
                loginSucceed()
            }

        })

    }

    /**
     * 发送验证码前由presenter进行风险检查
     */
    private fun checkMMTToggle() {
        mPresenter.check()
    }

    /**
     * Finishes the host first, then reports the current account's uid, token and country to
     * LoginManager with false as the third argument.
     */
    private fun loginSucceed() {
        mSdkActivity.finish()
        LoginManager.getInstance().loginResult(
            SdkConfig.getInstance().currentAccountEntity.uid,
            SdkConfig.getInstance().currentAccountEntity.token,
            false,
            SdkConfig.getInstance().currentAccountEntity.country
        )
    }

    /**
     * Only starts the layout's timing and leaves presenter and Gee state untouched.
     */
    fun getCaptchaSuccess(){
        mLayout.startTiming()
    }

    /**
     * 保存gee参数并启动mmt验证流程
     */
    public fun startMMT(geejson:JSONObject? = null){
        // The default null is stored as well and replaces any earlier JSON.
        this.geeJson = geejson
        GeeManager.getInstance().startFlow()
    }

    override fun getPresenter(): VerifyPhonePresenter {
        return VerifyPhonePresenter(this)
    }

    override fun getBackModel(): String {
        return "com.dalvivex.sdk.platform.module.login.SelectUiActivity"
    }

    override fun getGeeKey(): JSONObject {
        // The non-null assertion throws if geeJson is still null, so startMMT must have received a
        // non-null object before the flow asks for the key.
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        // Null or empty results are dropped with no dialog and no ticket request.
        if (TextUtils.isEmpty(result)) {
            return
        }

        val geetest_JSON = JSONObject(result)
        GeeManager.getInstance().showSuccessDialog()

        // request_id comes from the JSON saved by startMMT, and the other three values come from
        // the flow result. getString throws if a key is missing.
        mPresenter.createTicket(geeJson?.getString("request_id"),
                geetest_JSON.getString("geetest_challenge"),
                geetest_JSON.getString("geetest_seccode"),
                geetest_JSON.getString("geetest_validate"))

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}
