/*
 * Builds the request parameters for the device-grant and risk-check calls and hands them to
 * AccountService, each with the current language and unsigned parameter completion. preGrant adds
 * a description of this device and packs the captcha answers into one string. grant sends the
 * entered code with its ticket, and check forwards only the contact fields that are non-empty.
 */
package com.dalvivex.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.info.SDKInfo
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.GameConfig
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import rx.Observable

class DeviceGrantModel : ApiContract.DeviceGrant, ApiContract.RiskyCheck {

    /**
     * The first argument is a compact string: request_id r1 with no captcha values gives "id=r1;",
     * while r1 with challenge a, seccode b and validate c gives "id=r1;c=a;s=b;v=c". The long form
     * is used if any of the three is non-empty, and a null among them is written as null by the
     * string template.
     */
    override fun preGrant(action_ticket: String?, way: String?, request_id: String?, challegae: String?, seccode: String?, validate: String?): Observable<PreGrantTicketEntity> {
        // Device fields come from the game config's device id plus the model and user name read
        // from the device.
        val device = HashMap<String?, Any?>(4)
        val config = SdkConfig.getInstance()
        val gameConfig: GameConfig = config.gameConfig
        device["client"] = SDKInfo.getClientType()
        device["device_id"] = gameConfig.deviceId
        device["device_model"] = DeviceUtils.getDeviceModel()
        device["device_name"] = DeviceUtils.getUserName(ComboApplication.getContext())
        val params = HashMap<String, Any?>(3)
        params["action_ticket"] = action_ticket
        params["device"] = device
        // Way_Email 或 Way_BindMobile
        params["way"] = way

        return AccountService.preGrant(
                if (TextUtils.isEmpty(challegae) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) "id=$request_id;"
                else "id=$request_id;c=$challegae;s=$seccode;v=$validate", config.lang,
                HttpCompleteUtils.completeNotSign(params))
    }

    override fun grant(code: String?, ticket: String?): Observable<GrantEntity> {
        val params = HashMap<String, Any?>()
        params["code"] = code
        params["ticket"] = ticket
        return AccountService.grant(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
    }

    override fun check(action_type: String?, api_name: String?, email: String?, mobile: String?, username: String?): Observable<RiskyCheckEntity> {
        // LinkedHashMap keeps the key order action_type, api_name, then whichever of email, mobile
        // and username are present; empty or null ones are left out rather than sent blank.
        val params: MutableMap<String, Any?> = LinkedHashMap(2)
        params["action_type"] = action_type
        params["api_name"] = api_name
        if (!TextUtils.isEmpty(email)) params["email"] = email
        if (!TextUtils.isEmpty(mobile)) params["mobile"] = mobile
        if (!TextUtils.isEmpty(username)) params["username"] = username
        return AccountService.check(SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params))
    }
}
