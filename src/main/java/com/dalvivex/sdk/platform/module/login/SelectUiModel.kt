/*
 * Provides the guest-login and token auto-login network calls for this login module by passing
 * them to AccountService, with the language taken from SdkConfig. guestLogin sends the caller's
 * body unchanged, while verifyToken builds its own body.
 */
package com.dalvivex.sdk.platform.module.login

import com.landaren.combo.utils.JSONHelper
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable

class SelectUiModel :ApiContract.AutoLogin,ApiContract.GuestLogin{

    override fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> {
        return AccountService
                .guestLogin(SdkConfig.getInstance().lang,body)
    }

    /**
     * The body is the JSON object {"uid", "token"} serialized by JSONHelper and sent as UTF-8
     * application/json. The returned Observable is not subscribed here.
     */
    override fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity> {
        return AccountService.autoLogin(SdkConfig.getInstance().lang,JSONHelper.toJSONString(mapOf(
                "uid" to uid,
                "token" to token
        )).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
    }
}
