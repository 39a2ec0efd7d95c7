/*
 * Builds the request parameters for phone captcha, risk check and ticket calls and returns the
 * AccountService Observables. Each method fills a HashMap, completes it with
 * HttpCompleteUtils.completeNotSign and passes it along with SdkConfig's current language. No
 * response is handled here, because the caller receives the Observable.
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

class VerifyPhoneModel : ApiContract.VerifyPhone,ApiContract.RiskyCheck,ApiContract.CreateTicket{
    override fun verifyMobileCaptcha(action_ticket: String?,
                                     action_type: String?,
                                     captcha:String?): Observable<Any> {
        // All three arguments go into the map as they are, nulls included, with no filtering.
        val parameter = HashMap<String,Any?>()
        parameter.put("action_ticket",action_ticket)
        parameter.put("action_type",action_type)
        parameter.put("captcha",captcha)
        return AccountService.verifyMobileCaptcha(SdkConfig.getInstance().lang,HttpCompleteUtils.completeNotSign(parameter))
    }

    override fun sendMobileCaptcha(action_ticket: String?, action_type: String?, mobile: String?,
                                   safe_mobile: String?, id: String?, challegae: String?,
                                   seccode: String?, validate: String?): Observable<Any> {
        val parameter = HashMap<String,Any?>()
        parameter.put("action_ticket",action_ticket)
        parameter.put("action_type",action_type)
        // mobile and safe_mobile are added only when non-empty, so either one may be absent from
        // the request.
        if(!TextUtils.isEmpty(mobile)){
            parameter.put("mobile",mobile)
        }
        if(!TextUtils.isEmpty(safe_mobile)){
            parameter.put("safe_mobile",safe_mobile)

        }
        val mmt: String
        // The short form is used only when all three values are empty, so id "r1" gives "id=r1;".
        // Any one non-empty value selects the full form "id=r1;c=...;s=...;v=...".
        if(TextUtils.isEmpty(challegae) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)){
            mmt = "id="+id+";"

        }else{
            mmt = "id="+id+";c="+challegae+";s="+seccode+";v="+validate
        }
        // The mmt string is passed to AccountService as a separate first argument, outside the
        // completed parameter map.
        return AccountService.sendMobileCaptcha(mmt,
                SdkConfig.getInstance().lang,HttpCompleteUtils.completeNotSign(parameter))

    }

    override fun check(
        action_type: String?,
        api_name: String?,
        email: String?,
        mobile: String?,
        username: String?
    ): Observable<RiskyCheckEntity> {
        // Only action_type, api_name and username are put into the request map.
        val parameter = HashMap<String,Any?>()
        parameter.put("action_type",action_type)
        parameter.put("api_name",api_name)
        parameter.put("username",username)
        return AccountService.check(SdkConfig.getInstance().lang,HttpCompleteUtils.completeNotSign(parameter))

    }

    override fun createTicket(uuid: String?, token: String?, action_type: String?): Observable<TicketEntity> {
        val parameter = HashMap<String,Any?>()
        // uuid is sent as account_id and token is sent as game_token.
        parameter.put("action_type",action_type)
        parameter.put("account_id",uuid)
        parameter.put("game_token",token)
        return AccountService.createTicket(SdkConfig.getInstance().lang,HttpCompleteUtils.completeNotSign(parameter))

    }


}
