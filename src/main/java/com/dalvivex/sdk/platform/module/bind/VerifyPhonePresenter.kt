/*
 * Runs the phone check that comes before binding an email. check asks the server for a risk
 * decision for the current account. That either hands a challenge to the activity or goes straight
 * to createTicket, which stores a ticket and requests an SMS code through sendCaptcha.
 * verifyMobileCaptcha then checks the user's code against that stored ticket and, on success,
 * opens the email binding screen. Every request uses a progress subscriber with the same notice
 * text and is added to compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.dalvivex.sdk.platform.trace.MDKOSTracker

class VerifyPhonePresenter(activity: VerifyPhoneActivity) :
    BaseMvpPresenter<VerifyPhoneActivity, VerifyPhoneModel>(activity, VerifyPhoneModel()) {
    /**
     * Holds the ticket from the last successful createTicket. It stays empty until then, and while
     * it is empty verifyMobileCaptcha stops before sending anything.
     */
    @JvmField
    var ticket: String = ""

    fun check() {
        val instance = SdkConfig.getInstance()
        // Runs nothing when there is no current account; otherwise the account name goes into the
        // risk check.
        instance.getCurrentAccountEntity()?.run {
            mModel.check(
                "bind_email",
                "/shield/api/mobileCaptcha",
                "",
                "",
                name
            ).subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>() {
                override fun getNoticeText(): String {
                    return OSTools.getString("phone_message_request")
                }

                override fun call(entity: RiskyCheckEntity) {
                    // Only ACTION_GEETEST and ACTION_NONE are handled, so any other action ends
                    // the flow silently. A geetest action without geetest data, or one where isGee
                    // is false, also does nothing.
                    if ("ACTION_GEETEST" == entity.action) {
                        if (entity.geetest != null && entity.isGee()) {
                            mActivity.startMMT(entity.toGeeJson())
                        }
                    } else if ("ACTION_NONE" == entity.action) {
                        // With no challenge required, the ticket is created with blank challenge
                        // values, which are then forwarded to sendCaptcha.
                        createTicket(entity.id, "", "", "")
                    }
                }
            }).let {
                compositeSubscription.add(it)
            }
        }
    }

    fun sendCaptcha(
        ticket: String?, id: String?, challegae: String?,
        seccode: String?, validate: String?
    ) {
        // Tracks the request stage first, so each attempt is counted whether it later succeeds or
        // fails.
        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE)
        mModel
            .sendMobileCaptcha(ticket, "bind_email", "", "", id, challegae, seccode, validate)
            .subscribe(object : OverSeaProgressSubscriber<Any>() {
                override fun call(p: Any) {
                    MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE_SUCCEED)
                    ReplaceableUIManager.showToast(OSTools.getString("captcha_success"))
                    // Tells the activity the code was sent, after the success toast.
                    mActivity.getCaptchaSuccess()
                }

                override fun getNoticeText(): String {
                    return OSTools.getString("phone_message_request")
                }

                // A failure is only tracked here; the activity is not notified.
                override fun handleOnError(t: Throwable) {
                    MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE_FAILED)
                }
            }).let { compositeSubscription.add(it) }
    }

    fun createTicket(id: String?, challegae: String?, seccode: String?, validate: String?) {
        SdkConfig.getInstance().getCurrentAccountEntity()?.run {
            // Uses the current account's uid and token; nothing happens without an account.
            mModel.createTicket(uid, token, "bind_email").subscribe(object :
                OverSeaProgressSubscriber<TicketEntity>() {
                override fun getNoticeText(): String {
                    return OSTools.getString("phone_message_request")
                }

                override fun call(t: TicketEntity) {
                    // A null ticket in the response is stored as an empty string. The raw value,
                    // which may be null, is still passed to sendCaptcha.
                    ticket = t.ticket ?: ""
                    sendCaptcha(t.ticket, id, challegae, seccode, validate)
                }
            }).let {
                compositeSubscription.add(it)
            }
        }
    }

    fun verifyMobileCaptcha(captcha: String?) {
        // Checks run in order: empty code, then missing ticket, then length. A null code stops
        // here, so the later !! is reached only with text. For example, "12345" passes the first
        // two checks and fails the length test.
        if (TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(OSTools.getString("captcha_empty"))
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(OSTools.getString("no_captcha"))
            return
        }
        if (captcha!!.length != 6) {
            ReplaceableUIManager.showToast(OSTools.getString("invaild_captcha"))
            return
        }
        MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE)
        mModel.verifyMobileCaptcha(ticket, "bind_email", captcha).subscribe(object :
            OverSeaProgressSubscriber<Any>() {
            override fun getNoticeText(): String {
                return OSTools.getString("phone_message_request")
            }

            override fun call(t: Any) {
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_SUCCEED)
                // Continue to the email binding screen with the verified ticket
                val activity = ComboApplication.getCurrentActivity()
                val intent = Intent(activity, SdkActivity::class.java)
                intent.putExtra(
                    "model",
                    "com.dalvivex.sdk.platform.module.bind.BindEmailActivity"
                )
                intent.putExtra(
                    "bind_email_source",
                    2
                )
                intent.putExtra("ticket", ticket)
                // NEW_TASK lets the intent start from whatever activity is current, and CLEAR_TOP
                // removes screens above an existing SdkActivity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }

            override fun handleOnError(t: Throwable) {
                MDKOSTracker.trackBind(MDKOSTracker.BindEvent.TYPE_ACCOUNT, MDKOSTracker.BindEvent.STAGE_VERIFY_PHONE_FAILED)
            }
        }).let {
            compositeSubscription.add(it)
        }
    }
}
