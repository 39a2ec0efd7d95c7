/*
 * Drives an email-binding screen: the constructor decides whether the user may skip binding, shows
 * the layout and wires its callbacks, while the presenter does the network work. Typing or
 * pressing send checks the email and passes it to the presenter's check. startMMT then stores a
 * JSON object and starts the GeeManager flow, and onSuccess sends that flow's result, the stored
 * request_id and the current email text into sendCaptcha. The main button submits the email, the
 * code and the intent's ticket through bindEmail, and closing either resumes login or runs
 * afterLogin, depending on the intent's source.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.support.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.bind.view.BindEmailLayout
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import org.json.JSONObject

class BindEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailPresenter>(sdkActivity, intent), GeeSubscriber {

    private val mLayout: BindEmailLayout
    /**
     * Set only by startMMT, and read by getGeeKey and onSuccess, so startMMT must run before
     * either of them needs a non-null value.
     */
    private var geeJson: JSONObject? = null
    override fun getBackModel(): String = "com.dalvivex.sdk.platform.module.login.SelectUiActivity"

    /**
     * Values of the bind_email_source intent extra; when the extra is missing, the constructor
     * treats it as BIND.
     */
    object Source {
        const val DEVICE_REMIND = 1
        const val BIND = 2
    }

    override fun getPresenter(): BindEmailPresenter = BindEmailPresenter(this)

    override fun getGeeKey(): JSONObject = geeJson!!
    /**
     * An empty or null result is ignored; otherwise all three geetest_* keys must be present,
     * since JSONObject.getString throws on a missing key.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) return
        val obj = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.sendCaptcha(
            mLayout.emailInput?.text,
            geeJson?.getString("request_id"),
            obj.getString("geetest_challenge"),
            obj.getString("geetest_seccode"),
            obj.getString("geetest_validate")
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    /**
     * GeeManager.onDestroy receives this activity, which the constructor registered with add.
     */
    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    /**
     * 是否已关闭/确认绑定界面
     */
    private var isClosed = false

    /**
     *@param source 1：设备版本限制； 2：账号主动绑定
     */
    init {
        val source = intent.getIntExtra("bind_email_source", 2)
        ComboLog.d("BindEmailActivity source $source")
        // Only the BIND source, which is also the default, reads disable_email_bind_skip. A
        // Boolean true there builds the layout with false, so skipping is not offered. A false
        // value, a missing key or a non-Boolean value all give true, as does the device-limit
        // source.
        mLayout = if (source == 2) {
            // 账号主动绑定
            if (ConfigCenter.prodConfig().config.containsKey("disable_email_bind_skip")
                && ConfigCenter.prodConfig().config["disable_email_bind_skip"] is Boolean) {
                val forceBind = ConfigCenter.prodConfig().config["disable_email_bind_skip"] as Boolean
                // 是否可以暂不绑定 true:允许跳过；false:不允许跳过
                BindEmailLayout(sdkActivity, !forceBind)
            } else {
                BindEmailLayout(sdkActivity, true)
            }
        } else {
            // 设备版本等限制
            BindEmailLayout(sdkActivity, true)
        }

        sdkActivity.setContentView(mLayout)
        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_EMAIL_REVEAL)
        // A null or empty ticket makes bindEmail create one through the presenter instead of
        // binding directly.
        val ticket = intent.getStringExtra("ticket")
        mLayout.setMainStyleListener {
            bindEmail(mLayout.emailInput?.text, mLayout.sendCaptchaInput?.text, ticket)
        }
        mLayout.action = (object : BindEmailLayout.Action {
            override fun inputFinish(str: String?) {
                checkMMTToggle(str)
            }

            override fun sendCode() {
                checkMMTToggle(mLayout.emailInput?.text)
            }
        })

        // Registering this activity as a GeeSubscriber is what lets GeeManager call getGeeKey and
        // onSuccess.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)

        mLayout.setCloseOnClickListener {
            if (!isClosed) {
                // For BIND, the close time is saved per uid under
                // oversea_bind_email_dialog_time_<uid>; the screen then finishes and login
                // completes with the current account's uid, token and country.
                if (source == Source.BIND) {
                    val accountEntity = SdkConfig.getInstance().currentAccountEntity
                    PreferenceTools.saveLong(
                        mSdkActivity,
                        "oversea_bind_email_dialog_time_${accountEntity.getUid()}",
                        System.currentTimeMillis()
                    )
                    sdkActivity.finish()
                    LoginManager.getInstance().loginResult(accountEntity.getUid(), accountEntity.getToken(), false, accountEntity.getCountry())
                } else {
                    // For the device-limit source this block does not finish the screen; it tracks
                    // the close and continues through afterLogin with the current account.
                    MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_FOREIGN_DEVICE_NOTICE, MDKOSTracker.BindEvent.STAGE_BIND_CLOSE_EMAIL)
                    LoginManager.getInstance()
                        .afterLogin(
                            false,
                            false,
                            false,
                            SdkConfig.getInstance().currentAccountEntity,
                            null,
                            null
                        )
                }
                isClosed = true
            }
        }
    }

    /**
     * 绑定邮箱
     */
    fun bindEmail(email: String?, captcha: String?, accountTicket: String?) {
        // The checks run in order and stop at the first failure: empty email, empty code, then a
        // code whose length is not exactly 6, so "12345" shows the invalid-code toast while
        // "123456" goes on.
        when {
            TextUtils.isEmpty(email) -> ToastUtils.show(OSTools.getString("email_empty"))
            TextUtils.isEmpty(captcha) -> ToastUtils.show(OSTools.getString("captcha_mail_empty"))
            captcha?.length != 6 -> ToastUtils.show(OSTools.getString("invaild_mail_captcha"))
            else -> {
                // Without a ticket the presenter creates one from the email and code; with a
                // ticket it binds at once.
                if (TextUtils.isEmpty(accountTicket)) {
                    mPresenter.createTicket(email!!, captcha!!)
                } else {
                    mPresenter.bindEmail(true, accountTicket!!, email!!, captcha!!)
                }
            }
        }
    }

    /**
     * 触发显示MMT
     */
    private fun checkMMTToggle(email: String?) {
        // Finishing input and tapping send share this path, and only a non-empty email reaches the
        // presenter.
        when {
            TextUtils.isEmpty(email) -> ToastUtils.show(OSTools.getString("email_empty"))
            else -> mPresenter.check(email!!)
        }
    }

    /**
     * 启动MMT
     */
    fun startMMT(geeJsonObject: JSONObject? = null) {
        // The object is stored before the flow starts, so getGeeKey and onSuccess can read it
        // during that flow.
        geeJson = geeJsonObject
        GeeManager.getInstance().startFlow()
    }
}
