/*
 * Runs device authorization in three steps: check asks the server for a risk decision for the
 * temporary account, preGrant exchanges the account's device grant ticket for a pre-grant ticket,
 * and grant trades that ticket plus a six-digit code for a game token and finishes login.
 * preGrantTicket is the only state linking the steps, so grant is refused until a preGrant in this
 * same presenter has succeeded. Each request's subscription goes into compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.other

import android.text.TextUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.module.login.LoginManager

class DeviceGrantPresenter(activity: DeviceGrantActivity) : BaseMvpPresenter<DeviceGrantActivity, DeviceGrantModel>(activity, DeviceGrantModel()) {

    //仅在内存内使用，重启后获取不到
    private var preGrantTicket : String = ""

    /**
     * Nothing is sent when SdkConfig has no temporary account.
     */
    fun check(email: String?, mobile: String?, way: String){
        val sdkConfig = SdkConfig.getInstance()
        sdkConfig.tempAccountEntity?.let {
            val subscription = this.mModel.check("device_grant","/device/api/preGrantByTicket", email, mobile, it.name)
                .subscribe(object : OverSeaProgressSubscriber<RiskyCheckEntity>() {
                    override fun getNoticeText(): String {
                        return OSTools.getString("phone_message_request")
                    }

                    // Only these two actions are handled, and any other action ends the flow with
                    // no callback to the activity. A captcha starts only when geetest data is
                    // present and isGee() holds.
                    override fun call(riskyCheckEntity: RiskyCheckEntity) {
                        if (riskyCheckEntity.action == "ACTION_GEETEST") {
                            if (riskyCheckEntity.geetest != null && riskyCheckEntity.isGee()) {
                                mActivity.startMMT(riskyCheckEntity.toGeeJson())
                            }
                        } else if (riskyCheckEntity.action == "ACTION_NONE") {
                            // No captcha was needed, so the three captcha fields are passed as
                            // empty strings.
                            preGrant(it, way, riskyCheckEntity.id, "", "", "")
                        }
                    }

                })
            compositeSubscription.add(subscription)
        }
    }

    fun preGrant(accountEntity: AccountEntity, way: String, request_id: String?, challegae: String?, seccode: String?, validate: String?) {
        val deviceGrantTicket = accountEntity.deviceGrantTicket
        val subscription = this.mModel.preGrant(deviceGrantTicket, way, request_id, challegae, seccode, validate)
            .subscribe(object : OverSeaProgressSubscriber<PreGrantTicketEntity>() {
                override fun call(preGrantTicketEntity: PreGrantTicketEntity) {
                    // A null ticket is stored as empty, so the next grant call shows no_captcha
                    // instead of sending a request.
                    preGrantTicket = preGrantTicketEntity.ticket ?: ""
                    ReplaceableUIManager.showToast(OSTools.getString("captcha_success"))
                    mActivity.getCaptchaSuccess()
                }
            })
        compositeSubscription.add(subscription)
    }

    fun grant(
        code: String?,
        accountEntity: AccountEntity,
        way: String
    ) {
        // Checks stop at the first failure with a toast and send no request. For example, code
        // "12345" with way "Way_Email" passes the first two checks and shows invaild_mail_captcha.
        when {
            TextUtils.isEmpty(preGrantTicket) -> {
                ReplaceableUIManager.showToast(OSTools.getString("no_captcha"))
                return
            }
            TextUtils.isEmpty(code) -> {
                ReplaceableUIManager.showToast(OSTools.getString(if (TextUtils.equals(way, "Way_Email")) "captcha_mail_empty" else "captcha_empty"))
                return
            }
            code!!.length != 6 -> {
                ReplaceableUIManager.showToast(OSTools.getString(if (TextUtils.equals(way, "Way_Email")) "invaild_mail_captcha" else "invaild_captcha"))
                return
            }
        }

        val subscription = this.mModel.grant(code, preGrantTicket)
            .subscribe(object : OverSeaProgressSubscriber<GrantEntity>() {
                override fun call(grantEntity: GrantEntity) {
                    // The granted game token is written onto the passed account before afterLogin
                    // receives it.
                    accountEntity.token = grantEntity.gameToken
                    LoginManager.getInstance().afterLogin(false, false, false, accountEntity, null, null)
                }
            })
        compositeSubscription.add(subscription)
    }


}
