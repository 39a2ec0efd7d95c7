/*
 * Runs the reactivation flow started by the activity's main button. It reads the pending account
 * from SdkConfig and sends its reactivateTicket through ReactivateAccountModel. On success it
 * rebuilds the account and hands it to LoginManager.afterLogin. Tracker events mark the attempt,
 * its success and its failure. The subscription is kept in the base presenter's
 * compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.common.http.PhoneLoginEntityProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.trace.MDKOSTracker

class ReactivateAccountPresenter(activity: ReactivateAccountActivity) : BaseMvpPresenter<ReactivateAccountActivity, ReactivateAccountModel>(activity, ReactivateAccountModel()) {

    fun reactivate() {
        MDKOSTracker.trackActive(MDKOSTracker.ActiveEvent.STAGE_ACTIVE)
        // Without a pending account the method returns right after the attempt event, so no
        // request is sent and neither success nor failure is tracked.
        val tempAccountEntity = SdkConfig.getInstance().tempAccountEntity ?: return
        val subscribe = mModel.reactivateAccount(tempAccountEntity.reactivateTicket)
                .subscribe(object : PhoneLoginEntityProgressSubscriber() {
                    override fun handleOnError(t: Throwable?) {
                        MDKOSTracker.trackActive(MDKOSTracker.ActiveEvent.STAGE_ACTIVE_FAILURE)
                        super.handleOnError(t)
                    }

                    override fun call0(t: PhoneLoginEntity) {
                        MDKOSTracker.trackActive(MDKOSTracker.ActiveEvent.STAGE_ACTIVE_SUCCESS)

                        // The converted server account has its type and loginAccount overwritten
                        // with the pending entity's values before afterLogin receives it.
                        val accountEntity = t.account.toAccount()
                        accountEntity.type = tempAccountEntity.type
                        accountEntity.loginAccount = tempAccountEntity.loginAccount
                        LoginManager.getInstance().afterLogin(false, t.isDeviceGrantRequired, true,
                                accountEntity, null, null)
                    }

                    override fun getNoticeText(): String {
                        // The notice text is looked up by the "login_request" key through OSTools.
                        return OSTools.getString("login_request")
                    }

                });
        compositeSubscription.add(subscribe)
    }

}
