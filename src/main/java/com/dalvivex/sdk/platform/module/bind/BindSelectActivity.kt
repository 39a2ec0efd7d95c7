/*
 * Shows a guest the choice between registering a new account and binding an existing one, and runs
 * a captcha check before binding with stored credentials. When the launching intent carries both
 * username and password, the presenter's check runs at once. startMMT stores the captcha
 * parameters and starts the GeeManager flow, which reads them back through getGeeKey. GeeManager
 * then reports its result to onSuccess, which passes credentials and captcha values to the
 * presenter's onBind.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.torvinor.openapi.ComboApplication
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.bind.view.BindSelectLayout
import com.dalvivex.sdk.platform.module.web.WebManager
import org.json.JSONObject

class BindSelectActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindSelectPresenter>(sdkActivity, intent), BindSelectLayout.OnClickListener,
    GeeSubscriber {
    private val layout: BindSelectLayout
    private var username: String? = ""
    private var password: String? = ""
    private var geeJson: JSONObject? = null

    init {
        layout = BindSelectLayout(sdkActivity)
        sdkActivity.setContentView(layout)
        layout.setOnBindClickListener(this)
        // Closing reports failure to the stored BindManager callback before finishing, so the
        // guestBindAccount caller hears back when the user dismisses with this button.
        layout.setCloseOnClickListener { v: View? ->
            BindManager.instance.callbackFailed()
            mSdkActivity.finish()
        }
        GeeManager.getInstance().configGee(mSdkActivity)
        // Registration as a GeeManager subscriber is paired with removal in onDestroy.
        GeeManager.getInstance().add(this)

        // Both extras must be present; the values read may still be null if an extra is not a
        // string.
        if (intent.hasExtra("username") && intent.hasExtra("password")) {
            username = intent.getStringExtra("username")
            password = intent.getStringExtra("password")
            mPresenter.check(username, password)
        }
    }

    /**
     * geeJson must be non-null before the flow asks for it, because getGeeKey dereferences it with
     * !! and throws otherwise, including after a call with the default argument.
     */
    fun startMMT(gee: JSONObject? = null) {
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    /**
     * Loads the registration page in the web screen, passing this screen's class name and a
     * register_source of "bind".
     */
    override fun onRegister() {
        val intent: Intent = Intent()
        intent.putExtra("register_source", "bind")

        WebManager.getInstance().load(
            MDKOverSeaDomain.getRegisterUrl(),
            "com.dalvivex.sdk.platform.module.bind.BindSelectActivity",
            intent,
            OSTools.getString("register_now")
        )
    }

    override fun onBind() {
        val context = ComboApplication.getCurrentActivity()
        val intent: Intent = Intent(context, SdkActivity::class.java)
        intent.putExtra(
            "model", "com.dalvivex.sdk.platform.module.bind.BindAccountActivity"
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    override fun getPresenter(): BindSelectPresenter {
        return BindSelectPresenter(this)
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * A null or empty result is ignored. Otherwise the result must be JSON with all three geetest
     * fields, or getString throws JSONException. request_id is null when no geeJson was stored,
     * but getString throws when a stored geeJson lacks that key.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        val resultSuccessJson: JSONObject = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.onBind(
            username,
            password,
            geeJson?.getString("request_id"),
            resultSuccessJson.getString("geetest_challenge"),
            resultSuccessJson.getString("geetest_seccode"),
            resultSuccessJson.getString("geetest_validate")
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this subscriber after the base teardown.
        GeeManager.getInstance().onDestroy(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

}
