/*
 * Drives third-party (Google, Facebook, Twitter) and guest sign-in for a login screen. It creates
 * the provider agents named in a code list, subscribes to an agent's token stream, exchanges a
 * received token through the model for an account, and passes the result to LoginManager. Login
 * types 4, 5 and 6 select the Google, Facebook and Twitter agents; auto-login (cached) and clicked
 * login take parallel paths that differ in progress display and error handling. The presenter
 * observes activity events from construction until onDestroy, so activity results and resumes
 * reach the agents through update. Each method first asks m__m whether its index is redirected
 * and, if so, dispatches the call there instead of running its own body.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.text.TextUtils

import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseInterfacePresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.module.login.agent.FacebookLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.trace.MDKOSTracker

import java.util.HashMap
import java.util.Observable
import java.util.Observer

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Presenter over a FlexibleLoginModel that also implements java.util.Observer, so LifecycleManager
 * can push ActivityStatus values into update.
 */
open class FlexibleLoginPresenter<Self : FlexibleLoginPresenter<Self, V>, V : FlexibleLoginModel>(interfaceId: String, @JvmField val model: V)
    : BaseInterfacePresenter<V>(model), Observer {

    /**
     * Static for the class: when m__m is set and isRedirect(n) is true for a method's index n,
     * that method returns or forwards invocationDispatch(n, ...) and skips its body; while it is
     * null, every method runs as written.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Names the replaceable UI interface this presenter serves; callbacks close that interface
     * through ReplaceableUIManager and pass the name to LoginManager.afterLogin.
     */
    val interfaceId: String = interfaceId
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
                return runtimeDirector.invocationDispatch(13, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * Guards against repeated taps; nothing in this class sets it to false, it is only set back to
     * true when a login attempt completes or fails.
     */
    var clickable = true
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * Holds the current token subscription, so a later registerLoginSub call can cancel it before
     * subscribing again.
     */
    @JvmField
    var pendingThirdPartyLoginSubscription: Subscription? = null

    /**
     * These fields stay null unless initOtherLoginAgent saw the matching code; methods that read
     * them skip a provider whose field is null.
     */
    @JvmField
    var googleLoginAgent: LoginAgent? = null
    @JvmField
    var facebookLoginAgent: LoginAgent? = null
    @JvmField
    var twitterLoginAgent: LoginAgent? = null

    /**
     * Registering at construction means activity events arrive from the first moment until
     * onDestroy unregisters.
     */
    init {
        LifecycleManager.registerActivityObserver(this)
    }

    /**
     * Maps codes to agents: "gl" to Google (built with the application context), "fb" to Facebook,
     * "tw" to Twitter; unknown codes are ignored and a null list assigns nothing. create() is then
     * called on every agent field that is set, including one assigned by an earlier call. Example:
     * ["fb", "xx"] sets only facebookLoginAgent and creates it.
     */
    fun initOtherLoginAgent(otherLoginList: List<String>?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, otherLoginList)
            return
        }
        if (otherLoginList != null) {
            for (thirdPartyCode in otherLoginList) {
                if (TextUtils.equals("gl", thirdPartyCode)) {
                    googleLoginAgent = GoogleLoginAgent.getInstance(ComboApplication.getContext())
                } else if (TextUtils.equals("fb", thirdPartyCode)) {
                    facebookLoginAgent = FacebookLoginAgent.getInstance()
                } else if (TextUtils.equals("tw", thirdPartyCode)) {
                    twitterLoginAgent = TwitterLoginAgent.getInstance()
                }
            }
        }
        googleLoginAgent?.create()

        facebookLoginAgent?.create()

        twitterLoginAgent?.create()
    }

    /**
     * Sends one activity result to every non-null agent without filtering requestCode here; update
     * calls this for ON_ACTIVITY_RESULT.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, requestCode, resultCode, data)
            return
        }
        googleLoginAgent?.onActivityResult(requestCode, resultCode, data)
        facebookLoginAgent?.onActivityResult(requestCode, resultCode, data)
        twitterLoginAgent?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts a silent login with whatever the agent has cached: 4, 5 or 6 picks the Google,
     * Facebook or Twitter field. The auto-mode token subscription is registered before
     * loginWithCache runs, so the subscriber is in place when the agent starts. Any other type
     * leaves loginAgent null, so registerLoginSub and this call both do nothing.
     */
    fun loginWithCache(type: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, type)
            return
        }
        var loginAgent: LoginAgent? = null
        when (type) {
            4 -> {
                loginAgent = googleLoginAgent
            }
            5 -> {
                loginAgent = facebookLoginAgent
            }
            6 -> {
                loginAgent = twitterLoginAgent
            }
        }
        registerLoginSub(type, true)
        loginAgent?.loginWithCache()
    }

    /**
     * Interactive login. Type 4 uses the configured Google field, while 5 and 6 take the Facebook
     * and Twitter singletons directly. Any other value sets type to -1000 with no agent, and
     * nothing happens. For a found agent, the previous provider session is logged out, a non-auto
     * subscription is registered, and the provider flow is launched from the current activity.
     */
    fun handleOnClick(loginType: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, loginType)
            return
        }
        var loginAgent: LoginAgent? = null
        var type = loginType
        when (loginType) {
            4 -> {
                loginAgent = googleLoginAgent
            }
            5 -> {
                loginAgent = FacebookLoginAgent.getInstance()
            }
            6 -> {
                loginAgent = TwitterLoginAgent.getInstance()
            }
            else -> type = -1000
        }
        loginAgent?.let {
            it.logout()
            registerLoginSub(type, false)
            val currentActivity = ComboApplication.getCurrentActivity()
            // The launcher gets the class name of the current coordinator activity model, or the
            // AccountLoginActivity name when there is none.
            val loginClassName = CoordinatorUtils.getCurrentActivityModel()?.javaClass?.name
                    ?: "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
            it.launchLogin(currentActivity, loginClassName)
        }
    }

    /**
     * Subscribes to the selected agent's token() stream. In auto mode a plain SimpleSubscriber is
     * used, and a failure falls back to the account login interface; otherwise an
     * OverSeaProgressSubscriber shows a notice, and a failure only shows a toast. Either way a
     * received authCode goes to thirdPartyLogin with the same type and mode.
     */
    fun registerLoginSub(type: Int, isAutoLogin: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, type, isAutoLogin)
            return
        }

        // Same 4/5/6 mapping as loginWithCache; any other type yields null, and the whole method
        // then does nothing.
        val loginAgent: LoginAgent? = when (type) {
            4 -> {
                googleLoginAgent
            }
            5 -> {
                facebookLoginAgent
            }
            6 -> {
                twitterLoginAgent
            }
            else -> {
                null
            }
        }

        loginAgent?.let {
            // At most one token listener is kept through this field; cancelling the previous one
            // stops an older attempt from starting a second thirdPartyLogin.
            if (pendingThirdPartyLoginSubscription != null) {
                pendingThirdPartyLoginSubscription!!.unsubscribe()
            }
            val subscription: Subscriber<String>
            if (isAutoLogin) {
                subscription = object : SimpleSubscriber<String>() {
                    private var runtimeDirector: RuntimeDirector? = null
                    override fun call(authCode: String) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(0, this, authCode)
                            return
                        }
                        thirdPartyLogin(type, authCode, isAutoLogin)
                    }

                    override fun handleOnError(e: Throwable) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                            runtimeDirector.invocationDispatch(1, this, e)
                            return
                        }
                        // Auto-login could not get a token: true is stored under
                        // "login_status_os", this interface closes, "Login.OverseaAccountLogin" is
                        // shown instead, and taps are re-enabled.
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true)
                        ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
                        clickable = true
                    }
                }
            } else {
                subscription = object : OverSeaProgressSubscriber<String>() {
                    private var runtimeDirector: RuntimeDirector? = null
                    override fun call(authCode: String) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(0, this, authCode)
                            return
                        }
                        thirdPartyLogin(type, authCode, isAutoLogin)
                    }

                    override fun handleOnError(e: Throwable) {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                            runtimeDirector.invocationDispatch(1, this, e)
                            return
                        }
                        // After interruptOnError(true) from the progress subscriber, the user sees
                        // the "login_failed" text and can tap again.
                        interruptOnError(true)
                        ReplaceableUIManager.showToast(OSTools.getString("login_failed"))
                        clickable = true
                    }

                    override fun getNoticeText(): String {
                        val runtimeDirector = runtimeDirector
                        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                            return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                        }
                        return OSTools.getString("login_request")
                    }
                }
            }

            // observeOn moves token delivery to the Android main thread, where both subscribers
            // touch the UI.
            pendingThirdPartyLoginSubscription = it.token()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscription)
            // Adding it to compositeSubscription also ties its lifetime to the presenter, besides
            // the manual cancel above.
            compositeSubscription.add(pendingThirdPartyLoginSubscription)
        }
    }

    /**
     * Exchanges a provider token for an account. Type 4, 5 or 6 becomes platform "gl", "fb" or
     * "tw", otherwise null; a STAGE_LOGIN event is tracked, and model.thirdPartyLogin is
     * subscribed with a mode-specific subscriber. On success, both modes convert the returned
     * account, use its uid as the login account, stamp the type and the current time, keep the raw
     * token only for Twitter, and call LoginManager.afterLogin.
     */
    private fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, type, token, autoLogin)
            return
        }

        var platform: String? = null

        when (type) {
            4 -> {
                platform = "gl"
            }
            5 -> {
                platform = "fb"
            }
            6 -> {
                platform = "tw"
            }
        }

        // Computed once so the start, success and failure events of one attempt share a tracker
        // type; for example, AccountEntity.TYPE_GOOGLE with autoLogin true gives TYPE_GOOGLE_AUTO.
        val trackerType = getTrackerType(type, autoLogin)
        MDKOSTracker.trackLogin(trackerType, MDKOSTracker.LoginEvent.STAGE_LOGIN)
        val subscriber: SimpleSubscriber<ThirdPartyLoginEntity>
        // Auto mode shows no progress UI, and a server failure falls back to the account login
        // interface in the same way as a token failure.
        if (autoLogin) {
            subscriber = object : SimpleSubscriber<ThirdPartyLoginEntity>() {
                private var runtimeDirector: RuntimeDirector? = null
                override fun call(loginEntity: ThirdPartyLoginEntity) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, loginEntity)
                        return
                    }
                    MDKOSTracker.trackLogin(trackerType, MDKOSTracker.LoginEvent.STAGE_LOGIN_SUCCESS)
                    // loginEntity.account is converted to the stored account form, and
                    // loginAccount is set to its uid.
                    val account = loginEntity.account.toAccount()
                    account.loginAccount = account.uid
                    account.type = type
                    account.thirdPartyLoginTimestamp = System.currentTimeMillis()
                    // Only a Twitter account keeps the token that was exchanged.
                    if (type == AccountEntity.TYPE_TWITTER) {
                        account.thirdPartyToken = token
                    }

                    // Auto mode passes the AccountLoginActivity class name as the last argument;
                    // the clicked path below passes null there.
                    LoginManager.getInstance().afterLogin(loginEntity.reactivateRequired, loginEntity.deviceGrantRequired, false, account, interfaceId, "com.dalvivex.sdk.platform.module.login.AccountLoginActivity")
                }

                override fun handleOnError(throwable: Throwable) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, throwable)
                        return
                    }
                    MDKOSTracker.trackLogin(trackerType, MDKOSTracker.LoginEvent.STAGE_LOGIN_FAILED)
                    PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true)
                    ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
                }

                override fun onCompleted() {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                        return
                    }
                    // super.onCompleted() runs first so the base subscriber's completion handling
                    // still happens before taps are re-enabled.
                    super.onCompleted()
                    clickable = true
                }
            }
        } else {
            // Clicked mode shows the "login_request" notice while waiting; a failure is only
            // tracked here and does not change this presenter's UI.
            subscriber = object : OverSeaProgressSubscriber<ThirdPartyLoginEntity>() {
                private var runtimeDirector: RuntimeDirector? = null
                override fun call(loginEntity: ThirdPartyLoginEntity) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, loginEntity)
                        return
                    }
                    MDKOSTracker.trackLogin(trackerType, MDKOSTracker.LoginEvent.STAGE_LOGIN_SUCCESS)
                    val account = loginEntity.account.toAccount()
                    account.loginAccount = account.uid
                    account.type = type
                    account.thirdPartyLoginTimestamp = System.currentTimeMillis()
                    if (type == AccountEntity.TYPE_TWITTER) {
                        account.thirdPartyToken = token
                    }

                    LoginManager.getInstance().afterLogin(loginEntity.reactivateRequired, loginEntity.deviceGrantRequired, false, account, interfaceId, null)
                }

                override fun handleOnError(throwable: Throwable) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                        runtimeDirector.invocationDispatch(3, this, throwable)
                        return
                    }
                    MDKOSTracker.trackLogin(trackerType, MDKOSTracker.LoginEvent.STAGE_LOGIN_FAILED)
                }

                override fun getNoticeText(): String {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        return runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                    }
                    return OSTools.getString("login_request")
                }

                override fun onCompleted() {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                        return
                    }
                    super.onCompleted()
                    clickable = true
                }
            }
        }

        // The subscription joins compositeSubscription, so it is tied to the presenter's lifetime.
        val subscription = model.thirdPartyLogin(platform, token).subscribe(subscriber)
        compositeSubscription.add(subscription)
    }

    /**
     * Creates a guest account. The request carries client type and device id as parameters and the
     * game version under header "g_version"; HttpCompleteUtils.completeSign builds the signed body
     * from both maps. On success, the guest is saved, becomes the current account, is reported
     * through LoginManager.loginResult, and this interface closes. Guest-full or guest-disabled
     * API errors show an alert instead.
     */
    fun guestLogin() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }

        val paramsMap = HashMap<String, Any?>()

        var clientType = SDKInfo.getClientType()
        paramsMap["client"] = clientType

        val sdkConfig = SdkConfig.getInstance()
        val gameConfig = sdkConfig.gameConfig
        val deviceId = gameConfig.deviceId
        paramsMap["device"] = deviceId

        val callerInfo = SDKInfo.getCallerInfo()
        val gameVersion = callerInfo.gameVersion

        val header = HashMap<String, Any?>()
        header["g_version"] = gameVersion


        val body = HttpCompleteUtils.completeSign(paramsMap, header)
        val subscription = mModel.guestLogin(body).subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>() {
            private var runtimeDirector: RuntimeDirector? = null
            override fun call(guestLoginEntity: GuestLoginEntity) {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, guestLoginEntity)
                    return
                }
                val account = guestLoginEntity.obtainGuest()
                val accountEntityDao = AccountEntityDaoImpl()
                // The value returned by saveOrUpdate, not account itself, becomes SdkConfig's
                // current account, while loginResult reads uid, token and country from the
                // original account.
                SdkConfig.getInstance().currentAccountEntity = accountEntityDao.saveOrUpdate(account)
                LoginManager.getInstance().loginResult(account.uid, account.token, true, account.country)
                ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
            }
            
            override fun handleOnError(e: Throwable) {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, e)
                    return
                }
                // Only an APIException that reports guest-full or guest-disabled is handled here;
                // its message is passed to guestFull.
                if (e is APIException) {
                    if (e.isGuestFull() || e.isGuestDisable()) {
                        interruptOnError(true)
                        guestFull(e.message)
                        clickable = true
                    }
                }
            }

            override fun getNoticeText(): String {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    return runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                }
                return  OSTools.getString("guest_login_request")
            }

            override fun onCompleted() {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                    return
                }
                super.onCompleted()
                clickable = true
            }
        })

        compositeSubscription.add(subscription)
    }

    /**
     * Shows an alert with an OK button and a GuestFullAlertAction; a null or empty message is
     * replaced by the "tips_exprience_full" string.
     */
    fun guestFull(message: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, message)
            return
        }
        // When message is null, TextUtils.isEmpty returns true and the fallback string is used, so
        // toString() is never applied to the null message.
        val finalMessage = if (TextUtils.isEmpty(message)) OSTools.getString("tips_exprience_full") else message
        AlertComboUIEvent.showAlertUI(finalMessage.toString(), OSTools.getString("tips_ok"), true, GuestFullAlertAction())
    }

    /**
     * Receives activity lifecycle events from LifecycleManager. Identity comparison (===) matches
     * the ActivityStatus constants; a result is forwarded to the agents only when it carries data,
     * and on resume the "Common.LoadingToast" interface is closed first.
     */
    override fun update(o: Observable?, arg: Any?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, o, arg)
            return
        }
        if (arg === ActivityStatus.ON_ACTIVITY_RESULT) {
            val activityResultData = (arg as ActivityStatus).activityResultData
            if (activityResultData != null) {
                onActivityResult(activityResultData.requestCode, activityResultData.resultCode, activityResultData.data)
            }
        } else if (arg === ActivityStatus.ON_RESUME) {
            ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast").closeUI()
            // A Twitter token delivered by intent is consumed once and handed to a fresh login subscription
            val pendingIntent = TwitterLoginAgent.getInstance().pendingIntent
            if (pendingIntent != null) {
                // Clearing the field before reading the token means a later resume cannot replay
                // the same intent.
                TwitterLoginAgent.getInstance().pendingIntent = null
                val extra = pendingIntent.getExtras()
                if (extra != null && extra.containsKey("twitter_token")) {
                    val token = pendingIntent.getStringExtra("twitter_token")
                    if (token != null) {
                        // The non-auto subscription is registered before notify, so a listener for
                        // type 6 is in place when the token is pushed.
                        registerLoginSub(6, false)
                        TwitterLoginAgent.getInstance().notify(token)
                    }
                }
            }
        }
    }

    /**
     * Base cleanup runs first, then the observer registered at construction is removed, so no
     * further activity events reach this presenter.
     */
    override fun onDestroy() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY)
            return
        }
        super.onDestroy()
        LifecycleManager.unregisterActivityObserver(this)
    }

    /**
     * Maps AccountEntity provider types to tracker constants, choosing the _AUTO variant when
     * autoLogin is true; any other type is tracked as TYPE_ACCOUNT.
     */
    private fun getTrackerType(type: Int, autoLogin: Boolean): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7, this, type, autoLogin) as Int
        }
        return when (type) {
            AccountEntity.TYPE_GOOGLE -> if (autoLogin) MDKOSTracker.LoginEvent.TYPE_GOOGLE_AUTO else MDKOSTracker.LoginEvent.TYPE_GOOGLE
            AccountEntity.TYPE_FACEBOOK -> if (autoLogin) MDKOSTracker.LoginEvent.TYPE_FACEBOOK_AUTO else MDKOSTracker.LoginEvent.TYPE_FACEBOOK
            AccountEntity.TYPE_TWITTER -> if (autoLogin) MDKOSTracker.LoginEvent.TYPE_TWITTER_AUTO else MDKOSTracker.LoginEvent.TYPE_TWITTER
            else -> MDKOSTracker.LoginEvent.TYPE_ACCOUNT
        }
    }
}
