/*
 * Resumes a stored account session from the account-selection screen. startVerify branches on the
 * account type. Guest accounts send a fresh guest login request, with device and client fields
 * signed by HttpCompleteUtils. Other accounts have their saved uid and token checked through the
 * model. Each request's subscription is added to compositeSubscription, and on success both paths
 * end in LoginManager. On failure, a guest error and an invalid-token error both store true under
 * "login_status_os"; the invalid-token case also deletes the stored account and opens account
 * login with the username prefilled.
 */
package com.dalvivex.sdk.platform.module.login

import android.os.Bundle
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.http.PhoneLoginEntityProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import okhttp3.RequestBody

/**
 * Bound to a SelectUiActivity and a new SelectUiModel; mActivity and mModel used below are not
 * declared here and come from the base presenter.
 */
class SelectUiPresenter(activity: SelectUiActivity) : BaseMvpPresenter<SelectUiActivity, SelectUiModel>(activity, SelectUiModel()) {

    /**
     * Shared by both callbacks: the guest path saves the returned account through it and the token
     * path deletes the stale account by id.
     */
    @JvmField
    val accountEntityDao: AccountEntityDao = AccountEntityDaoImpl()

    /**
     * Does nothing for a null account; any other account starts one network request whose
     * callbacks run later, so nothing is returned to the caller.
     */
    fun startVerify(accountEntity: AccountEntity?) {
        // When the companion's RuntimeDirector is set and reports a redirect for index 0, the
        // whole call is handed to it with its argument and the code below is skipped; each method
        // in these files is guarded the same way with its own index.
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, accountEntity)
            return
        }
        if (null == accountEntity) {
            return
        }
        // type 3: guest account
        if (accountEntity.type == AccountEntity.TYPE_GUEST) {
            // The client type and device id go in one map and the game version in another;
            // completeSign combines both into the signed RequestBody.
            val params = hashMapOf<String, Any?>("client" to SDKInfo.getClientType(), "device" to SdkConfig.getInstance().gameConfig.deviceId)
            val otherParams = mutableMapOf<String, Any?>("g_version" to SDKInfo.getCallerInfo().gameVersion)
            val newParams: RequestBody = HttpCompleteUtils.completeSign(params.toMutableMap(), otherParams)

            // The anonymous subscriber has its own runtimeDirector field, which its methods read
            // instead of the companion's.
            val subscription = mModel.guestLogin(newParams).subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>() {
                private var runtimeDirector: RuntimeDirector? = null

                public override fun call(loginEntity: GuestLoginEntity) {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, loginEntity)
                        return
                    }
                    // The SDK activity is closed before the account is saved and the result is
                    // reported.
                    mActivity.sdkActivity.finish()
                    //转组装结构
                    val loginResult = loginEntity.obtainGuest()

                    // The saved entity, not the raw result, becomes the current account, while
                    // LoginManager receives uid, token and country from the converted result.
                    val guestAccount = accountEntityDao.saveGuestAccountEntity(loginResult)
                    SdkConfig.getInstance().currentAccountEntity = guestAccount
                    LoginManager.getInstance().loginResult(loginResult.uid, loginResult.token, true, loginResult.country)
                }

                override fun handleOnError(e: Throwable) {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, e)
                        return
                    }
                    // A guest login error only sets the login_status_os flag; nothing here shows a
                    // message or retries.
                    PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true)
                }
            })
            compositeSubscription.add(subscription)
        } else {
            // Every type other than TYPE_GUEST is verified with the stored uid and token.
            val subscription = mModel.verifyToken(accountEntity.uid, accountEntity.token).subscribe(object : PhoneLoginEntityProgressSubscriber() {
                private var runtimeDirector: RuntimeDirector? = null

                public override fun call0(result: PhoneLoginEntity) {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, result)
                        return
                    }
                    // The converted server account does not carry the local type and login name
                    // here, so both are copied from the stored entity before afterLogin.
                    val user: AccountEntity = result.account.toAccount()
                    //转组装结构
                    user.type = accountEntity.type
                    user.loginAccount = accountEntity.loginAccount
                    LoginManager.getInstance().afterLogin(result.isReactivateRequired(), result.isDeviceGrantRequired(), true, user, null, null)
                }

                // Supplies the text shown for an API error in this request from the token_invalid
                // string; the !! throws if that lookup returns null.
                override fun getAPIExceptionShow(): String {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                    }
                    return OSTools.getString("token_invalid")!!
                }

                override fun handleOnError(e: Throwable) {
                    var runtimeDirector: RuntimeDirector? = this.runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, e)
                        return
                    }
                    // Only a token-invalid APIException is handled: the stored account is removed
                    // so it is not offered again, and account login opens with its loginAccount
                    // under "username". Other errors get no action here.
                    if (e is APIException && e.isTokenInvalid()) {
                        accountEntityDao.deleteById(accountEntity.id)
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true)
                        val bundle = Bundle()
                        bundle.putString("username", accountEntity.loginAccount)
                        LoginManager.getInstance().accountLogin(null, bundle)
                    }
                }
            })
            compositeSubscription.add(subscription)
        }
    }

    companion object {
        private var runtimeDirector: RuntimeDirector? = null
    }
}
