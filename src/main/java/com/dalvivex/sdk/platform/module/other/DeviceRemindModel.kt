/*
 * Acknowledges newly seen devices: the three arguments go into a parameter map, pass through
 * HttpCompleteUtils.completeNotSign, and are posted with the current SDK language.
 */
package com.dalvivex.sdk.platform.module.other

import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import rx.Observable

class DeviceRemindModel : ApiContract.DeviceRemind {
    override fun ackNewerDevices(
        latest_id: Long,
        game_token: String?,
        account_id: String?
    ): Observable<Any> {
        // game_token and account_id may be null and are put into the map as null.
        val params: MutableMap<String, Any?> = hashMapOf(
            "latest_id" to latest_id,
            "game_token" to game_token,
            "account_id" to account_id
        )
        return AccountService
            .ackNewerDevices(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
    }

}
