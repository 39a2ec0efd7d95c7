/*
 * Builds the request parameters for the email-binding calls and hands each one to AccountService,
 * together with the current SdkConfig language. Every map passes through
 * HttpCompleteUtils.completeNotSign before it is sent. Each method returns the service's
 * Observable without changing it.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import rx.Observable

class BindEmailModel : ApiContract.BindEmail, ApiContract.CreateTicket, ApiContract.RiskyCheck {
    override fun emailCaptcha(
        email: String?, request_id: String?, challegae: String?, seccode: String?, validate: String?
    ): Observable<Any> {
        // action_type is always bind_email here, whatever the caller wants.
        val map = hashMapOf<String, Any?>(
            "action_type" to "bind_email",
            "email" to email
        )

        // The captcha string carries only the request id when challenge, seccode and validate are
        // all empty, for example id=r1;. If any of the three is non-empty, all four parts are
        // written, as in id=r1;c=a;s=b;v=c.
        val captcha =
            if (TextUtils.isEmpty(challegae) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(
                    validate
                )
            ) "id=$request_id;" else "id=$request_id;c=$challegae;s=$seccode;v=$validate"
        return AccountService.emailCaptcha(
            captcha,
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.completeNotSign(map)
        )
    }


    /**
     * The ticket goes out under the key action_ticket.
     */
    override fun bindEmail(ticket: String, captcha: String, email: String): Observable<Any> {
        val map = hashMapOf<String, Any?>(
            "action_ticket" to ticket,
            "captcha" to captcha,
            "email" to email
        )
        return AccountService.bindEmail(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.completeNotSign(map)
        )
    }


    /**
     * The action_type sent is always bind_email; uuid goes out as account_id and token as
     * game_token.
     */
    override fun createTicket(uuid: String?, token: String?, action_type: String?): Observable<TicketEntity> {
        val map = hashMapOf<String, Any?>(
            "action_type" to "bind_email",
            "account_id" to uuid,
                "game_token" to token
        )
        return AccountService.createTicket(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.completeNotSign(map)
        )
    }

    /**
     * action_type and api_name come from the caller, and username and email are sent alongside
     * them.
     */
    override fun check(
        action_type: String?, api_name: String?, email: String?, mobile: String?, username: String?
    ): Observable<RiskyCheckEntity> {
        val map = hashMapOf<String, Any?>(
            "action_type" to action_type,
            "api_name" to api_name,
            "username" to username,
            "email" to email
        )
        return AccountService.check(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.completeNotSign(map)
        )
    }
}
