/*
 * Runs the three network steps of binding a guest to an account: a risk check on the username, a
 * login with the credentials and any Geetest answers, and the bind request itself. A check result
 * of ACTION_GEETEST hands the challenge to the activity's startMMT, whose onSuccess later calls
 * onBind. ACTION_NONE calls onBind at once with empty challenge fields. A successful login stores
 * the account in SdkConfig's tempAccountEntity, which startBinding reads. A successful bind calls
 * temp2Current, saves the current account, and removes the guest record. Every subscription joins
 * compositeSubscription, and each method can be redirected through m__m.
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

class BindAccountPresenter(activity: BindAccountActivity) :
    BaseMvpPresenter<BindAccountActivity, GuestBindModel>(activity, GuestBindModel()) {
    /**
     * Empty checks run in order, so with both fields empty only the username toast is shown. Only
     * the username reaches the model's check call.
     */
    fun check(username: String?, password: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, username, password)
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
        val subscription = mModel.check(
            "login",
            "/shield/api/login",
            "",
            "",
            username!!
        )
            .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun getNoticeText(): String {
                        val runtimeDirector = m__m
                        return if (runtimeDirector != null && runtimeDirector.isRedirect(
                                1
                            )
                        ) {
                            runtimeDirector.invocationDispatch(
                                1,
                                this,
                                *ArrayHelper.EMPTY
                            ) as String
                        } else OSTools.getString("login_request")
                    }

                // Any other action is ignored. ACTION_GEETEST also does nothing unless geetest is
                // present and isGee is true.
                override fun call(entity: RiskyCheckEntity) {
                    val runtimeDirector = m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, entity)
                        return
                    }
                    if (entity.action.equals("ACTION_GEETEST")) {
                        if (entity.geetest != null && entity.isGee) {
                            mActivity.startMMT(entity.toGeeJson())
                        }
                    } else if (entity.action.equals("ACTION_NONE")) {
                        // The check entity's id goes in as the request id, and the three challenge
                        // answers are empty strings.
                        onBind(username!!, password!!, entity.id, "", "", "")
                    }
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * The empty checks are repeated because this method is also reached from the activity's
     * onSuccess. For example, username "a" with password "" shows password_empty and sends no
     * request.
     */
    fun onBind(
        username: String?,
        password: String?,
        id: String?,
        challegae: String?,
        seccode: String?,
        validate: String?
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(
                1,
                this,
                username, password, id, challegae, seccode, validate
            )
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
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun getNoticeText(): String {
                        val runtimeDirector = m__m
                        return if (runtimeDirector != null && runtimeDirector.isRedirect(
                                1
                            )
                        ) {
                            runtimeDirector.invocationDispatch(
                                1,
                                this,
                                *ArrayHelper.EMPTY
                            ) as String
                        } else OSTools.getString("login_request")
                    }

                // The entity's loginAccount is set to the name the user typed and its type to
                // TYPE_ACCOUNT. It is stored as tempAccountEntity before startBinding, since
                // startBinding reads it from SdkConfig.
                override fun call0(parentEntity: PhoneLoginEntity) {
                    val runtimeDirector = m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, parentEntity)
                        return
                    }
                    val accountEntity = parentEntity.account.toAccount()
                    accountEntity.loginAccount = username
                    accountEntity.type = AccountEntity.TYPE_ACCOUNT
                    SdkConfig.getInstance().tempAccountEntity = accountEntity
                    startBinding()
                }

                // On a login error the temporary account is cleared, so no later step finds an
                // account from this attempt.
                override fun handleOnError(t: Throwable?) {
                    val runtimeDirector = m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, t)
                        return
                    }
                    SdkConfig.getInstance().tempAccountEntity = null
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Precondition: a login has set tempAccountEntity. The params map holds guest_id and device
     * from the current guest and game config, aid and token from the temporary account, and
     * region; completeSign then runs on it before the bind call.
     */
    fun startBinding() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        val params = HashMap<String, Any?>()
        val currentAccountEntity = SdkConfig.getInstance().currentAccountEntity
        params["guest_id"] = currentAccountEntity.uid
        val gameConfig = SdkConfig.getInstance().gameConfig
        params["device"] = gameConfig.deviceId
        val tempAccountEntity = SdkConfig.getInstance().tempAccountEntity
        params["aid"] = tempAccountEntity.uid
        val config = SdkConfig.getInstance().gameConfig
        params["region"] = config.region
        val tempAccountEntity1 = SdkConfig.getInstance().tempAccountEntity
        params["token"] = tempAccountEntity1.token


        val subscription = mModel.bind(HttpCompleteUtils.completeSign(params))
            .subscribe(object : OverSeaProgressSubscriber<Any>() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun getNoticeText(): String {
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                            return runtimeDirector.invocationDispatch(
                                1,
                                this,
                                *ArrayHelper.EMPTY
                            ) as String
                        }
                        return OSTools.getString("bind_request")
                    }

                // The guest id, aid and token are read before temp2Current is called, so they
                // reflect the SdkConfig state from before that call, which matches the state the
                // bind request was built from.
                override fun call(o: Any) {
                    val runtimeDirector = m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, o)
                        return
                    }
                    val currentAccountEntity = SdkConfig.getInstance().currentAccountEntity
                    val guestId = currentAccountEntity.uid
                    val tempAccountEntity = SdkConfig.getInstance().tempAccountEntity
                    val aid = tempAccountEntity.uid
                    val tempAccountEntity1 = SdkConfig.getInstance().tempAccountEntity
                    val token = tempAccountEntity1.token

                    SdkConfig.getInstance().temp2Current()

                    // The current entity is saved first and the guest record is deleted afterward.
                    val dao = AccountEntityDaoImpl()
                    dao.saveOrUpdate(SdkConfig.getInstance().currentAccountEntity)
                    dao.deleteGuestAccountEntity()

                    // The host activity is finished before BindManager shows the success tips.
                    // Those tips use the loginAccount of the current entity as it stands after
                    // temp2Current.
                    mActivity.sdkActivity.finish()
                    BindManager.instance.bindSuccessTips(
                        SdkConfig.getInstance().currentAccountEntity.loginAccount, guestId, aid,
                        token
                    )
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * The director is shared by all presenters; while it is null, each method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
