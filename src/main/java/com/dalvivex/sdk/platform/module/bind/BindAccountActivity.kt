/*
 * Drives the screen for binding the current guest to a username and password account. The init
 * block builds a BindAccountLayout, sets it as the host's content, and registers this object both
 * as the layout's listener and as a GeeManager subscriber. onBind stores the credentials and asks
 * BindAccountPresenter to check them. If the presenter calls startMMT, the challenge JSON is kept
 * for getGeeKey and the GeeManager flow starts. onSuccess then sends the verification result back
 * to the presenter, together with the stored credentials. Each method first hands its call to
 * m__m's invocationDispatch when a director is set and reports a redirect for that method's index,
 * and then skips its own body.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.GeeManager
import com.dalvivex.sdk.platform.config.GeeSubscriber
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.bind.view.BindAccountLayout
import com.dalvivex.sdk.platform.module.web.WebManager
import org.json.JSONObject

/**
 * Serves as the view for BindAccountPresenter and receives both the layout's bind and
 * forget-password clicks and GeeManager's callbacks.
 */
class BindAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindAccountPresenter>(sdkActivity), BindAccountLayout.OnClickListener, GeeSubscriber {
    @JvmField
    val layout: BindAccountLayout

    /**
     * Unless redirected through index 4, back navigation returns the class name of
     * BindSelectActivity.
     */
    override fun getBackModel(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
        } else BindSelectActivity::class.java.name
    }

    override fun getPresenter(): BindAccountPresenter {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as BindAccountPresenter
        } else BindAccountPresenter(this)
    }

    /**
     * Set by startMMT and read by getGeeKey and onSuccess, so it must be assigned before the flow
     * starts.
     */
    @JvmField
    var geeJson: JSONObject? = null
    /**
     * Kept from the last onBind so that onSuccess can resend the same credentials once the
     * challenge completes.
     */
    @JvmField
    var username = ""
    @JvmField
    var password = ""
    /**
     * The JSON is stored before startFlow because the flow is served by this subscriber's
     * getGeeKey; the default null clears any earlier challenge.
     */
    fun startMMT(gee: JSONObject? = null) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, gee)
            return
        }
        geeJson = gee
        GeeManager.getInstance().startFlow()
    }

    /**
     * Precondition: startMMT must have run with a non-null JSON, otherwise the !! throws
     * NullPointerException.
     */
    override fun getGeeKey(): JSONObject {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY) as JSONObject
        } else geeJson!!
    }

    /**
     * A null or empty result returns with no dialog and no request. The result must hold all three
     * geetest_ keys, or getString throws JSONException. request_id is taken from the stored
     * challenge and becomes null when geeJson is null.
     */
    override fun onSuccess(result: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, result)
            return
        }
        if (TextUtils.isEmpty(result)) return
        val json = JSONObject(result!!)
        GeeManager.getInstance().showSuccessDialog()
        mPresenter.onBind(
            username,
            password,
            geeJson?.getString("request_id"),
            json.getString("geetest_challenge"),
            json.getString("geetest_seccode"),
            json.getString("geetest_validate")
        )
    }

    /**
     * Stores the credentials before check, because the Geetest path reaches the presenter's onBind
     * later through onSuccess, which uses these fields.
     */
    override fun onBind(username: String, password: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, username, password)
            return
        }
        this.username = username
        this.password = password
        mPresenter.check(username, password)
    }

    /**
     * Opens the forget-password page through WebManager, passing this class's name and a localized
     * title.
     */
    override fun onForgetPwd() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        WebManager.getInstance().load(
            MDKOverSeaDomain.getForgetUrl(),
            BindAccountActivity::class.java.name,
            null,
            OSTools.getString("forget_pwd")
        )
    }

    /**
     * The base teardown runs first, and then this subscriber is removed from GeeManager, undoing
     * the add in init.
     */
    override fun onDestroy() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    /**
     * Only forwards the change to GeeManager and does nothing else here.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, newConfig)
            return
        }
        GeeManager.getInstance().onConfigurationChanged()
    }

    /**
     * One director is shared by every instance; while it is null, every method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Order matters: the layout must exist before it becomes content and gets listeners.
     * GeeManager is configured with the host before this object is added as a subscriber.
     */
    init {
        layout = BindAccountLayout(this.sdkActivity)
        sdkActivity.setContentView(layout)
        layout.setBindListener(this)
        layout.setCloseOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            // Closing reports a failed bind to BindManager before finishing the host activity.
            override fun onClick(view: View) {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, view)
                    return
                }
                BindManager.instance.callbackFailed()
                mSdkActivity.finish()
            }
        })
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
    }
}
