/*
 * Sends the signed guest-delete request body through AccountService, together with the current SDK
 * language. It returns the Observable without subscribing, so UnRegisterManager.guestDelete
 * subscribes to it to send the request.
 */
package com.dalvivex.sdk.platform.module.unregister

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.config.SdkConfig

import okhttp3.RequestBody

import rx.Observable

object UnRegisterService {
    private val redirector: RuntimeDirector? = null

    fun guestDelete(body: RequestBody): Observable<Any> {
        val redirectory = redirector
        if (redirectory?.isRedirect(0) == true) {
            return redirectory.invocationDispatch(0, this, body) as Observable<Any>
        } else {
            return AccountService
                .guestDelete(
                    SdkConfig.getInstance().lang,
                    body
                )
        }
    }

}
