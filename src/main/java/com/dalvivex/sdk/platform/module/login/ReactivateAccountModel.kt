/*
 * Builds the reactivation request. The ticket goes into a map under "action_ticket",
 * HttpCompleteUtils.completeNotSign completes the map, and AccountService.reactivateAccount
 * receives it with the SdkConfig language, returning a PhoneLoginEntity observable.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import rx.Observable

class ReactivateAccountModel : ApiContract.ReactivateAccount {

    override fun reactivateAccount(actionTicket: String): Observable<PhoneLoginEntity> {
        val map = hashMapOf<String, Any?>(
                Pair("action_ticket", actionTicket)
        )
        return AccountService.reactivateAccount(SdkConfig.getInstance().getLang(), HttpCompleteUtils.completeNotSign(map));
    }

}
