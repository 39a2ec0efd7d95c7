/*
 * Builds the requests for binding a guest account, password login and risk checks, and hands each
 * one to AccountService, which returns an Rx Observable. Every call reads the current language
 * from the SdkConfig singleton. Login also adds the game key to its JSON body through
 * getLoginBody. bind passes on a body that the caller has already built, unchanged.
 */
package com.dalvivex.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.utils.JSONHelper
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.mvp.BaseMvpModel
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable

class GuestBindModel() : BaseMvpModel, ApiContract.AccountBinding, ApiContract.AccountLogin, ApiContract.RiskyCheck {

    override fun login(username: String?, password: String?, id: String?, challegae: String?, seccode: String?, validate: String?): Observable<PhoneLoginEntity> {
        // The password is RSA-encrypted with the embedded public key before it leaves the device,
        // and is_crypto set to true below marks it as encrypted.
        val encryptPassword = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCSuIMKy6SEANNQVGW9YETHGTnUKAyALBvikzLUHU2WKzk/mrzIH+BZv5fS4HicZEymas8FOW8cNxUDqZacieSszvIYBIaUK1O2bpXMW5iGX6nBxu1nGdR9ym\n2KaHAvoioh80bYHenr0BpuVYMiuJGKKV81CpIuDOD4Sc/xdrFijxlKQGrIEbXz+R\nPtMg44kMoCStdj+rRSIRNRVZ\n")

        val params = hashMapOf<String, Any?>(
            "account" to username, "password" to encryptPassword, "is_crypto" to true
        )
        // Captcha results are only appended when any of them is present
        val ds = if (TextUtils.isEmpty(challegae) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) {
            "id=$id;"
        } else {
            "id=$id;c=$challegae;s=$seccode;v=$validate"
        }

        // The ds string travels apart from the JSON body. With id "7" and no captcha values it is
        // "id=7;". Otherwise all three values follow, a null one written as "null", and there is
        // no trailing semicolon.
        return AccountService.login(ds, SdkConfig.getInstance().lang, getLoginBody(params))
    }

    override fun bind(body: RequestBody): Observable<Any?> {
        return AccountService.guestBind(SdkConfig.getInstance().lang, body)
    }


    /**
     * Adds game_key to the caller's map itself before serialising it to a UTF-8 JSON request body.
     */
    private fun getLoginBody(params: MutableMap<String, Any?>): RequestBody {
        params["game_key"] = SdkConfig.getInstance().gameConfig.gameKey
        return JSONHelper.toJSONString(params).toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }

    override fun check(action_type: String?, api_name: String?, email: String?, mobile: String?, username: String?): Observable<RiskyCheckEntity> {
        val params = hashMapOf<String, Any?>(
            "action_type" to action_type,
            "api_name" to api_name,
            "username" to username,
        )
        // The risk check is sent as completeNotSign output, not as a JSON body, carrying action
        // type, API name and username.
        return AccountService.check(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
    }
}
