/*
 * Base login screen that turns a subclass's list of platform codes into clickable login entries
 * and routes their clicks. Construction hands the codes to the presenter's other-login agents and,
 * if the launching intent carries a twitter_token, resumes a Twitter login at once; onResume does
 * the same for a token left pending on TwitterLoginAgent. getLoginSelectLayouts maps each code to
 * a MultipleLoginLayout, and getLoginSelectLayout attaches a handler that either opens
 * MoreLoginActivity or fires a coordinator element for the chosen platform. The presenter's
 * clickable flag is shared: the click handler clears it and onResume sets it again, so one login
 * starts per visit. Methods defer to invocationDispatch when the RuntimeDirector in m__m redirects
 * their index.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout
import org.json.JSONObject

/**
 * 灵活的switch login模块
 * 点击更多时跳转到更多登录页面
 */
abstract class FlexibleLoginActivity<Self: FlexibleLoginActivity<Self, T>, T: FlexibleLoginPresenter<T, *>>
constructor(sdkActivity: SdkActivity, intent: Intent):BaseMvpActivity<T>(sdkActivity, intent)
{

    companion object{
        @JvmField var m__m: RuntimeDirector? = null
    }

    /**
     * getPlatforms is abstract and runs here inside the superclass constructor, before any
     * subclass init block or property initializer, so an override must not rely on subclass
     * instance state.
     */
    init{
        val displayPlatforms = getPlatforms()

        mPresenter.initOtherLoginAgent(displayPlatforms)

        val extra = intent.extras
        if(extra != null && extra.containsKey("twitter_token")){
            // Type code 6 is the one the click handler maps to the Twitter login button; it is
            // registered with the presenter before the token is handed to the Twitter agent.
            mPresenter.registerLoginSub(6, false)
            val authToken = intent.getStringExtra("twitter_token")
            TwitterLoginAgent.getInstance().notify(authToken)
        }
    }

    abstract fun getPlatforms(): List<String>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, requestCode, resultCode, data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        super.onResume()

        // Re-enables the entries that a platform click disabled.
        mPresenter.clickable = true

        val authTokenPendingIntent: Intent? = TwitterLoginAgent.getInstance().pendingIntent
        if (authTokenPendingIntent != null) {
            // The pending intent is cleared before use, so a token is processed at most once even
            // if onResume runs again.
            TwitterLoginAgent.getInstance().pendingIntent = null

            val extra = authTokenPendingIntent.extras
            if (extra != null && extra.containsKey("twitter_token")) {
                // The loading toast is closed only when a token is present; a pending intent
                // without twitter_token is dropped without any further action.
                ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast").closeUI()
                processTwitterLogin(authTokenPendingIntent.getStringExtra("twitter_token"))
            }
        }
    }

    /**
     * Repeats the constructor's Twitter steps for a token that arrives after the screen already
     * exists.
     */
    private fun processTwitterLogin(authToken: String?){

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, authToken)
            return
        }
        Looper.getMainLooper()
        mPresenter.registerLoginSub(6, false)
        TwitterLoginAgent.getInstance().notify(authToken)
    }

    fun getLoginSelectLayouts(layoutType: Int): List<MultipleLoginLayout> {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(
                3,
                this,
                layoutType
            ) as List<MultipleLoginLayout>
        } else {
            val displayPlatforms: List<String>? = getPlatforms()
            val result: MutableList<MultipleLoginLayout> = ArrayList()
            // layoutType 0 selects the small template; any other value, such as the 1 passed by
            // MoreLoginActivity, selects the big one.
            val viewInfo: MultipleLoginLayout.TemplateLoginViewInfo =
                if (layoutType == 0) MultipleLoginLayout.TemplateLoginViewInfo.Small else MultipleLoginLayout.TemplateLoginViewInfo.Big

            // Output keeps the order of the codes, unknown codes are skipped and a null list gives
            // an empty result; for example "ts", "xx", "gl" yields a Tourist layout and then a
            // Google layout.
            displayPlatforms?.forEach {
                when {
                    TextUtils.equals("gl", it) -> result.add(getLoginSelectLayout(
                        MultipleLoginLayout.Google(
                            viewInfo
                        )
                    ))
                    TextUtils.equals("fb", it) -> result.add(getLoginSelectLayout(
                        MultipleLoginLayout.Facebook(
                            viewInfo
                        )
                    ))
                    TextUtils.equals("ts", it) -> result.add(getLoginSelectLayout(
                        MultipleLoginLayout.Tourist(
                            viewInfo
                        )
                    ))
                    TextUtils.equals("tw", it) -> result.add(getLoginSelectLayout(
                        MultipleLoginLayout.Twitter(
                            viewInfo
                        )
                    ))
                    TextUtils.equals("more", it) -> result.add(getLoginSelectLayout(
                        MultipleLoginLayout.More(
                            viewInfo
                        )
                    ))
                }
            }

            result
        }
    }

    fun getLoginSelectLayout(multipleLoginType: MultipleLoginLayout.LoginViewType): MultipleLoginLayout {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(
                4,
                this,
                multipleLoginType
            ) as MultipleLoginLayout
        } else {
            val sdkActivity: SdkActivity = sdkActivity
            val multipleLoginLayout = MultipleLoginLayout(sdkActivity as Context, multipleLoginType)
            // A click while clickable is false does nothing, which blocks repeat taps until
            // onResume sets the flag again.
            multipleLoginLayout.setOnClickListener(View.OnClickListener { v: View? ->
                if (mPresenter.clickable) {

                    // The More entry returns before clickable is cleared, so the entries stay
                    // usable while it only opens another screen.
                    if (multipleLoginType is MultipleLoginLayout.More) {
                        handleMoreClick()

                        return@OnClickListener
                    }
                    mPresenter.clickable = false

                    // Codes 3 to 6 map to the guest, Google, Facebook and Twitter buttons, each
                    // invoked with an empty JSON object; a code outside that range invokes nothing
                    // but still leaves clickable false.
                    when (multipleLoginType.typeCode) {
                        3 ->
                            CoordinatorUtils.getElementById("Login.OverseaAccountLogin.GuestLoginButton").invocation
                                .invoke(JSONObject(), null)

                        4 ->
                            CoordinatorUtils.getElementById("Login.OverseaAccountLogin.GoogleLoginButton").invocation
                                .invoke(JSONObject(), null)

                        5 ->
                            CoordinatorUtils.getElementById("Login.OverseaAccountLogin.FacebookLoginButton").invocation
                                .invoke(JSONObject(), null)

                        6 ->
                            CoordinatorUtils.getElementById("Login.OverseaAccountLogin.TwitterLoginButton").invocation
                                .invoke(JSONObject(), null)
                    }
                }

            })
            multipleLoginLayout
        }
    }

    private fun handleMoreClick() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }

        val moreIntent =
            Intent(ComboApplication.getCurrentActivity() as Context, SdkActivity::class.java)
        moreIntent.putExtra("model", MoreLoginActivity::class.java.name)
        // With CLEAR_TOP, if an SdkActivity is already in the task, the activities above it are
        // closed instead of a new one being stacked on top.
        moreIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        sdkActivity.startActivity(moreIntent)
    }
}
