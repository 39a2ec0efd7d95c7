/*
 * Runs the flow that binds an email address to the logged-in account, with each request's
 * subscription added to the shared compositeSubscription. check asks a risk service first: on
 * ACTION_NONE it calls sendCaptcha at once, and on ACTION_GEETEST it hands a challenge to the
 * activity. sendCaptcha requests an email code. createTicket trades the account's uid and token
 * for a ticket and passes it to bindEmail. When the bind succeeds, bindEmail writes the email into
 * the shared current account, saves it, closes the screen and reports the login result.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.support.http.APIException
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker

class BindEmailPresenter constructor(activity: BindEmailActivity) : BaseMvpPresenter<BindEmailActivity, BindEmailModel>(activity, BindEmailModel()) {

    /**
     * Returns without any request or tracking when no account is logged in; a null ticket becomes
     * an empty string, and fromVerifyPhone is false, so a ticket error here never navigates back.
     */
    fun createTicket(email: String, captcha: String) : Unit{
        val sdkConfig = SdkConfig.getInstance()
        // Nothing to do without a logged-in account
        val currentAccountEntity = sdkConfig.currentAccountEntity ?: return
        val username = currentAccountEntity.uid
        val pwd = currentAccountEntity.token
        compositeSubscription.add(mModel.createTicket(username, pwd, "bind_email").subscribe(object : OverSeaProgressSubscriber<TicketEntity>() {
            override fun getNoticeText(): String{
                return OSTools.getString("phone_message_request")
            }

            override fun call(ticketEntity: TicketEntity) : Unit{
                bindEmail(false, ticketEntity.ticket ?: "", email, captcha)
            }
        }))
    }

    /**
     * fromVerifyPhone is only read in the error handler, where it decides whether an invalid
     * ticket sends the user back.
     */
    fun bindEmail(fromVerifyPhone: Boolean, ticket: String, email: String, captcha: String) : Unit{
        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND)
        compositeSubscription.add(mModel.bindEmail(ticket, captcha, email).subscribe(object : OverSeaProgressSubscriber<kotlin.Any>() {
            override fun getNoticeText(): String{
                return OSTools.getString("phone_message_request")
            }

            override fun call(t: kotlin.Any) : Unit{
                // Setting the email on the shared SdkConfig account before saveOrUpdate means the
                // stored copy and the in-memory copy both carry the new address.
                SdkConfig.getInstance().currentAccountEntity.email = email
                val dao: AccountEntityDao = AccountEntityDaoImpl()
                dao.saveOrUpdate(SdkConfig.getInstance().currentAccountEntity)
                ReplaceableUIManager.showToast(OSTools.getString("bind_email_success"))
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_SUCCEED)
                // The screen is finished before loginResult is called with the same account's uid,
                // token and country.
                mActivity.sdkActivity.finish()
                LoginManager.getInstance().loginResult(SdkConfig.getInstance().currentAccountEntity.uid, SdkConfig.getInstance().currentAccountEntity.token, false, SdkConfig.getInstance().currentAccountEntity.country)
            }

            override fun handleOnError(t: Throwable?) : Unit{
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_FAILED)
                // Every failure is tracked, but only an APIException with an invalid ticket, on
                // the verify-phone path, triggers onBackPressed; other errors change nothing here.
                if (t is APIException && fromVerifyPhone) {
                    if ((t as APIException).isTicketInvalid()) {
                        mActivity.sdkActivity.onBackPressed()
                    }
                }
            }
        }))
    }

    /**
     * The three geetest values and id are passed through as given; check sends empty strings for
     * them when no challenge was needed.
     */
    fun sendCaptcha(email: String?, id: String?, geetestChallenge: String?, geetestSeccode: String?, geetestValidate: String?) : Unit{
        // A null or empty email shows a toast and stops before tracking or any request.
        if (TextUtils.isEmpty(email)) {
            ReplaceableUIManager.showToast(OSTools.getString("email_empty"))
            return
        }
        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_EMAIL_GET_VERIFICATION_CODE)
        // The non-null assertion holds because TextUtils.isEmpty returns true for null, so a null
        // email has already returned above.
        compositeSubscription.add(mModel.emailCaptcha(email!!, id, geetestChallenge, geetestSeccode, geetestValidate).subscribe(object : OverSeaProgressSubscriber<kotlin.Any?>() {
            override fun call(isSuccess: kotlin.Any?) : Unit{
                ReplaceableUIManager.showToast(OSTools.getString("captcha_success"))
                mActivity.getCaptchaSuccess()
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_EMAIL_GET_VERIFICATION_CODE_SUCCEED)
            }

            override fun handleOnError(t: Throwable?) : Unit{
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_BIND_EMAIL_GET_VERIFICATION_CODE_FAILED)
            }
        }))
    }

    /**
     * Returns without a request when no account is logged in; otherwise it sends the bind_email
     * scene, the email-captcha path, the email, an empty string and the account name.
     */
    fun check(email: String) {
        val sdkConfig = SdkConfig.getInstance()
        // Nothing to do without a logged-in account
        val currentAccountEntity = sdkConfig.currentAccountEntity ?: return
        val accountName = currentAccountEntity.name
        compositeSubscription.add(mModel.check("bind_email", "/shield/api/emailCaptcha", email, "", accountName)
                .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>() {
                    override fun getNoticeText(): String {
                        return OSTools.getString("phone_message_request")
                    }

                    override fun call(riskyCheckEntity: RiskyCheckEntity) {
                        // Any action other than these two does nothing, and ACTION_GEETEST also
                        // does nothing unless geetest is non-null and isGee is true.
                        if (riskyCheckEntity.action == "ACTION_GEETEST") {
                            if (riskyCheckEntity.geetest != null && riskyCheckEntity.isGee) {
                                mActivity.startMMT(riskyCheckEntity.toGeeJson())
                            }
                        } else if (riskyCheckEntity.action == "ACTION_NONE") {
                            // The risk check's id is forwarded so the captcha request can be
                            // matched to this check.
                            sendCaptcha(email, riskyCheckEntity.id, "", "", "")
                        }
                    }
                }))
    }


}
