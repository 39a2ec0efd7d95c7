/*
 * Each nested interface names what one page asks of the server, using plain arguments instead of a
 * request body, and answers with an Observable. The answer types line up with those of the
 * matching AccountService requests. For example, AccountLogin.login and AccountService.login both
 * give PhoneLoginEntity, and DeviceGrant.grant and AccountService.grant both give GrantEntity.
 */
package com.dalvivex.sdk.platform.common.http

import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PayVerifyEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import okhttp3.RequestBody
import rx.Observable

/** The account API's requests, grouped by the pages (models) that make them. */
interface ApiContract {
    interface AccountLogin {
        /**
         * challegae, seccode and validate appear here and in emailCaptcha, sendMobileCaptcha and
         * preGrant, the same four requests that take risky in AccountService.
         */
        fun login(username: String?, password: String?, id: String?, challegae: String?, seccode: String?, validate: String?): Observable<PhoneLoginEntity>
    }

    interface AutoLogin {
        /**
         * uid and token are non-null here, unlike most parameters in this contract.
         */
        fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity>
    }

    interface GuestLogin {
        /**
         * This is the only login that takes a ready-made RequestBody rather than separate
         * arguments.
         */
        fun guestLogin(guest: RequestBody): Observable<GuestLoginEntity>
    }

    interface ThirdPartyLogin {
        fun thirdPartyLogin(thirdPartyName: String?, accessToken: String?): Observable<ThirdPartyLoginEntity>
    }

    interface RiskyCheck {
        fun check(action_type: String?, api_name: String?, email: String?, mobile: String?, username: String?): Observable<RiskyCheckEntity>
    }

    interface CreateTicket {
        fun createTicket(uuid: String?, token: String?, action_type: String?): Observable<TicketEntity>
    }

    interface AccountBinding {
        /**
         * A nullable answer, matching AccountService.guestBind, because success may come with no
         * data.
         */
        fun bind(body: RequestBody): Observable<Any?>
    }

    interface BindEmail {
        fun emailCaptcha(email: String?, request_id: String?, challegae: String?, seccode: String?, validate: String?): Observable<Any>
        /**
         * The ticket, captcha and email are all required.
         */
        fun bindEmail(ticket: String, captcha: String, email: String): Observable<Any>
    }

    interface VerifyPhone {
        fun verifyMobileCaptcha(action_ticket: String?, action_type: String?, captcha: String?): Observable<Any>
        fun sendMobileCaptcha(action_ticket: String?, action_type: String?, mobile: String?, safe_mobile: String?, id: String?,
                              challegae: String?, seccode: String?, validate: String?): Observable<Any>
    }

    interface ReactivateAccount {
        /**
         * The account comes back as the same entity a password login gives.
         */
        fun reactivateAccount(actionTicket: String): Observable<PhoneLoginEntity>
    }

    interface DeviceGrant {
        fun preGrant(action_ticket: String?, way: String?, request_id: String?, challegae: String?, seccode: String?, validate: String?): Observable<PreGrantTicketEntity>
        fun grant(code: String?, ticket: String?): Observable<GrantEntity>
    }

    interface DeviceRemind {
        /**
         * latest_id is a Long, not a string like the other ids.
         */
        fun ackNewerDevices(latest_id: Long, game_token: String?, account_id: String?): Observable<Any>
    }

    interface Pay {
        fun createOrder(country: String?, gameOrderId: String?, payPlat: String?, payType: String?, currency: String?, amount: Int,
                        productId: String?, productName: String?, notifyUrl: String?, expend: String?): Observable<CreateOrderEntity>

        /**
         * txid and oder_no are arrays, so one call can carry several transactions and order
         * numbers alongside a single receipt and signature.
         */
        fun payVerify(txid: Array<String>, oder_no: Array<String>, receipt: String?, receipt_sign: String?): Observable<PayVerifyEntity>
    }
}
