/*
 * Runs the guest-binding flow in three chained network steps. check runs a risk check for the
 * typed username, onBind logs that account in, and startBinding asks the server to link the guest
 * uid to that account. Each step's subscriber starts the next one. State passes between steps
 * through the SdkConfig singleton: onBind stores the logged-in account as tempAccountEntity, and
 * startBinding reads it and, on success, calls temp2Current. Every public method and subscriber
 * callback first asks its RuntimeDirector whether its index is redirected; if it is, the arguments
 * go to invocationDispatch and the local body is skipped.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.http.PhoneLoginEntityProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity

/**
 * description:
 * 游客绑定：登录已有账号并与游客账号绑定的Presenter
 */
class BindSelectPresenter(activity: BindSelectActivity)
    : BaseMvpPresenter<BindSelectActivity, GuestBindModel>(activity, GuestBindModel()) {

    fun check(username: String?, password: String?) {
        // Index 0 of the class-level director covers this method, and a redirect returns before
        // any validation.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, username, password)
            return
        }
        // An empty or null username or password shows a toast and returns before anything is
        // subscribed, so no request is sent.
        if (TextUtils.isEmpty(username)) {
            ReplaceableUIManager.showToast(OSTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ReplaceableUIManager.showToast(OSTools.getString("password_empty"))
            return
        }

        // Only the username goes into the risk check, with action "login" and two empty
        // parameters; the password stays captured by the subscriber closure until onBind. The
        // non-null assertion holds because the empty check above already returned on null.
        val subscription = mModel.check("login", "/shield/api/login", "", "", username!!)
                .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String = if (m__m?.isRedirect(1) == true) {
                            m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                    as String
                        } else OSTools.getString("login_request")

                    override fun call(entity: RiskyCheckEntity) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(0, this, entity)
                            return
                        }
                        // The server's action picks the next step. ACTION_GEETEST calls startMMT
                        // only when geetest data is present and isGee is set. ACTION_NONE goes
                        // straight to onBind with the returned id and empty captcha values. Any
                        // other action does nothing.
                        if ("ACTION_GEETEST" == entity.action) {
                            if (entity.geetest != null && entity.isGee) {
                                mActivity.startMMT(entity.toGeeJson())
                            }
                        } else if ("ACTION_NONE" == entity.action) {
                            onBind(username!!, password!!, entity.id, "", "", "")
                        }
                    }
                })
        compositeSubscription.add(subscription)
    }


    /**
     * Logs in the account to be bound, passing the risk-check id and the captcha values
     * (challegae, seccode, validate), which are all empty when no captcha was needed. The
     * emptiness checks are repeated because this public method can be called without going through
     * check.
     */
    fun onBind(username: String?, password: String?, id: String?, challegae: String?, seccode: String?, validate: String?) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1,
                    this,
                    username,
                    password,
                    id,
                    challegae,
                    seccode,
                    validate)
            return
        }
        if (TextUtils.isEmpty(username)) {
            ReplaceableUIManager.showToast(OSTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ReplaceableUIManager.showToast(OSTools.getString("password_empty"))
            return
        }

        val subscription = mModel.login(username, password, id, challegae, seccode, validate)
                .subscribe(object : PhoneLoginEntityProgressSubscriber() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String = if (m__m?.isRedirect(1) == true) {
                            m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                    as String
                        } else OSTools.getString("login_request")

                    override fun call0(parentEntity: PhoneLoginEntity) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(0, this, parentEntity)
                            return
                        }
                        // The logged-in account is tagged with the typed username and
                        // TYPE_ACCOUNT, then parked in tempAccountEntity rather than made current,
                        // because startBinding still reads the guest's uid from
                        // currentAccountEntity.
                        val tempAccountEntity = parentEntity.account.toAccount()
                        tempAccountEntity.loginAccount = username
                        tempAccountEntity.type = AccountEntity.TYPE_ACCOUNT
                        SdkConfig.getInstance().tempAccountEntity = tempAccountEntity
                        startBinding()

                    }

                    override fun handleOnError(e: Throwable) {
                        if (m__m?.isRedirect(2) == true) {
                            m__m?.invocationDispatch(2, this, e)
                            return
                        }
                        // Clearing tempAccountEntity on failure leaves no stale account for a
                        // later startBinding to send.
                        SdkConfig.getInstance().tempAccountEntity = null
                    }
                })
        compositeSubscription.add(subscription)
    }


    fun startBinding() {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        // The request pairs the guest's uid (guest_id) with the new account's uid (aid) and token,
        // plus device id and region, so onBind must have set tempAccountEntity first. completeSign
        // processes the map before mModel.bind sends it.
        val data = HashMap<String, Any?>()
        data["guest_id"] = SdkConfig.getInstance().currentAccountEntity.uid
        data["device"] = SdkConfig.getInstance().gameConfig.deviceId
        data["aid"] = SdkConfig.getInstance().tempAccountEntity.uid
        data["region"] = SdkConfig.getInstance().gameConfig.region
        data["token"] = SdkConfig.getInstance().tempAccountEntity.token

        val subscription = mModel.bind(HttpCompleteUtils.completeSign(data))
                .subscribe(object : OverSeaProgressSubscriber<Any>() {
                    var m__m: RuntimeDirector? = null

                    override fun getNoticeText(): String = if (m__m?.isRedirect(1) == true) {
                            m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                    as String
                        } else OSTools.getString("bind_request")

                    override fun call(o: Any) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(0, this, o)
                            return
                        }
                        // The guest uid, aid and token are captured before temp2Current runs, so
                        // they keep their pre-switch values whatever that call changes in
                        // SdkConfig.
                        val guest_uid = SdkConfig.getInstance().currentAccountEntity.uid
                        val aid = SdkConfig.getInstance().tempAccountEntity.uid
                        val token = SdkConfig.getInstance().tempAccountEntity.token
                        SdkConfig.getInstance().temp2Current()
                        val daoImpl = AccountEntityDaoImpl()
                        // Saves the now-current account, deletes the stored guest account, closes
                        // the SDK activity, and hands the captured ids to BindManager to show the
                        // success tips.
                        daoImpl.saveOrUpdate(SdkConfig.getInstance().currentAccountEntity)
                        daoImpl.deleteGuestAccountEntity()
                        mActivity.sdkActivity.finish()
                        BindManager.instance
                                .bindSuccessTips(SdkConfig.getInstance().currentAccountEntity.loginAccount,
                                        guest_uid,
                                        aid,
                                        token)
                    }
                })
        compositeSubscription.add(subscription)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
