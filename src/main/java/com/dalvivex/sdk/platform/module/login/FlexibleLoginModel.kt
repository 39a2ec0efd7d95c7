/*
 * Network calls for guest and third-party login: each method returns the Observable built by
 * AccountService for the current SdkConfig language, unless the RuntimeDirector in m__m redirects
 * that method's index, in which case the result of invocationDispatch is returned instead.
 */
package com.dalvivex.sdk.platform.module.login

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import okhttp3.RequestBody
import rx.Observable

open class FlexibleLoginModel: ApiContract.ThirdPartyLogin, ApiContract.GuestLogin {

    companion object{
        @JvmField var m__m: RuntimeDirector? = null
    }

    override fun guestLogin(guest: RequestBody): Observable<GuestLoginEntity>{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(
                0, this, guest
            ) as Observable<GuestLoginEntity>
        }
        return AccountService.guestLogin(SdkConfig.getInstance().lang, guest)
    }


    override fun thirdPartyLogin(thirdPartyName: String?, accessToken: String?): Observable<ThirdPartyLoginEntity> {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(
                1, this,
                thirdPartyName,
                accessToken
            ) as Observable<ThirdPartyLoginEntity>
        } else {
            // LinkedHashMap keeps thirdparty before access_token in insertion order; a null name
            // or token is stored as a null value rather than left out, and the map passes through
            // completeNotSign before the request is built.
            val params: MutableMap<String, Any?> = LinkedHashMap()
            params["thirdparty"] = thirdPartyName
            params["access_token"] = accessToken


            AccountService.thirdPartyLogin(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
        }
    }
}
