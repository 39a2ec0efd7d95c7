/*
 * Links a Facebook or Google account to the current SDK account, or only fetches a third-party
 * login token, through one shared instance. Both flows pick a login agent by type and remember it
 * so onActivityResult can forward activity results to it. Each then subscribes to the agent's
 * token stream before logging the agent out and launching its login screen. Binding chains the
 * token into a ticket request and then a signed bind request, and reports through callbacks stored
 * on the instance; thirdLogin hands the raw token to its own callback.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaren.combo.support.ToastUtils
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.DialogHelper
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.login.agent.FacebookLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ThirdPartyBindManager private constructor() {

    /**
     * Kept after a flow starts so onActivityResult can forward results to the agent; each stays
     * set across later calls.
     */
    private var facebookLoginAgent: LoginAgent? = null
    private var googleLoginAgent: LoginAgent? = null
    /**
     * Read only when a result arrives, so a second bind call before the first finishes replaces
     * the callbacks the first chain will invoke.
     */
    private var successCallback: (() -> Unit)? = null
    private var failureCallback: (() -> Unit)? = null

    fun bind(
        activity: BaseActivity,
        type: Int,
        successCallback: (() -> Unit)?,
        failureCallback: (() -> Unit)?
    ) {
        // 5 = Facebook, 4 = Google
        if (type != AccountEntity.TYPE_FACEBOOK
            && type != AccountEntity.TYPE_GOOGLE
        ) {
            // Unsupported types return silently without invoking either callback.
            return
        }

        this.successCallback = successCallback
        this.failureCallback = failureCallback

        val dialogHelper = DialogHelper(activity.sdkActivity)

        val loginAgent = when (type) {
            5 -> {
                FacebookLoginAgent.getInstance().also { facebookLoginAgent = it }
            }
            4 -> {
                GoogleLoginAgent.getInstance(
                    activity.sdkActivity.applicationContext
                ).also {
                    googleLoginAgent = it
                }
            }
            else -> null
        }

        if (loginAgent == null) {
            ToastUtils.show(OSTools.getString("bind_third_party_fail"))
            bindFail()
            return
        }

        loginAgent.create()

        // One-slot holder that carries the token past createTicket, whose result only holds the
        // ticket, into bindThirdParty.
        val tokenRef = arrayOfNulls<String>(1)

        // Subscribed before launchLogin below, so the token produced by the login screen reaches
        // this chain.
        loginAgent.token()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap({ Observable.just(it).also { dialogHelper.showDialog() } },
                {
                    // On a token error this branch reports failure itself and swaps in an
                    // observable that completes at once. The subscriber then gets onCompleted
                    // instead of an error, so bindFail is not called twice.
                    ToastUtils.show(OSTools.getString("bind_third_party_fail"))
                    bindFail()
                    Observable.create<String> { subscriber -> subscriber.onCompleted() }
                }, null)
            .flatMap { token ->
                tokenRef[0] = token
                // The ticket request carries the current account's uid and game token and is sent
                // unsigned, while the bind request that follows is signed.
                createTicket()
            }.flatMap { entity ->
                bindThirdParty(type, entity.ticket, tokenRef[0])
            }
            .subscribe(object : SimpleSubscriber<Any>() {
                // Reached only when the bind request emits; the dialog shown when the token
                // arrived is dismissed in onCompleted.
                override fun call(p0: Any?) {
                    bindSuccess()
                }

                override fun handleOnError(e: Throwable?) {
                    bindFail()
                }

                override fun onCompleted() {
                    super.onCompleted()
                    dialogHelper.dismissDialog()
                }
            })


        loginAgent.logout()
        loginAgent.launchLogin(
            activity.sdkActivity,
            activity::class.java.name
        )
    }

    private fun bindSuccess() {
        successCallback?.invoke()
    }

    private fun bindFail() {
        failureCallback?.invoke()
    }


    private fun bindThirdParty(type: Int, ticket: String?, token: String?): Observable<Any> {
        // The thirdparty value is the name that AccountEntity maps from type; the ticket comes
        // from createTicket and the token from the login agent.
        val params = HashMap<String, Any?>().apply {
            put("action_ticket", ticket)
            put("thirdparty", AccountEntity.getThirdPartyTypeName(type))
            put("access_token", token)
        }
        return AccountService.bindThirdParty(
            SdkConfig.getInstance().lang, HttpCompleteUtils.completeSign(params)
        )
    }

    private fun createTicket(): Observable<TicketEntity> {
        val params = hashMapOf<String, Any?>(
            "action_type" to "bind_third",
            "account_id" to SdkConfig.getInstance().currentAccountEntity.uid,
            "game_token" to SdkConfig.getInstance().currentAccountEntity.token
        )
        return AccountService.createTicket(
            SdkConfig.getInstance().lang, HttpCompleteUtils.completeNotSign(params)
        )
    }

    /**
     * Works like bind but passes the raw token to successCallback without any server call; these
     * callbacks go straight to the subscriber and are not stored on the instance.
     */
    fun thirdLogin(
        activity: BaseActivity,
        type: Int,
        successCallback: ((String) -> Unit)?,
        failureCallback: (() -> Unit)?
    ) {
        // 5 = Facebook, 4 = Google
        if (type != AccountEntity.TYPE_FACEBOOK
            && type != AccountEntity.TYPE_GOOGLE
        ) {
            return
        }
        val loginAgent = when (type) {
            5 -> {
                FacebookLoginAgent.getInstance().also { facebookLoginAgent = it }
            }
            4 -> {
                GoogleLoginAgent.getInstance(
                    activity.sdkActivity.applicationContext
                ).also { googleLoginAgent = it }
            }
            else -> null
        }
        if (loginAgent == null) {
            failureCallback?.invoke()
            return
        }
        loginAgent.create()

        val handler = Handler(Looper.getMainLooper())
        var dialogHelper: DialogHelper? = null
        // The dialog is created on the main looper, and dismissal is posted to the same looper, so
        // it runs after creation even if the token arrives first.
        handler.post {
            dialogHelper = DialogHelper(activity.sdkActivity)
            dialogHelper?.showDialog()
        }

        loginAgent.token()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NoContextSubscriber<String>() {
                override fun call(p0: String) {
                    successCallback?.invoke(p0)
                    // The token stream does not complete: the dialog goes with its token or error.
                    onCompleted()
                }

                override fun handleOnError(e: Throwable?) {
                    failureCallback?.invoke()
                    // Calling onCompleted here dismisses the dialog on the error path too.
                    onCompleted()
                }

                override fun onCompleted() {
                    super.onCompleted()
                    handler.post {
                        dialogHelper?.dismissDialog()
                    }
                }
            })

        loginAgent.logout()
        loginAgent.launchLogin(
            activity.sdkActivity,
            activity::class.java.name
        )

    }

    /**
     * The host activity must forward its results here; both remembered agents receive every
     * result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookLoginAgent?.onActivityResult(requestCode, resultCode, data)
        googleLoginAgent?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @Volatile
        private var INSTANCE: ThirdPartyBindManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the
         * second check inside the lock stops two threads from creating separate instances.
         */
        fun getInstance(): ThirdPartyBindManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThirdPartyBindManager().also {
                    INSTANCE = it
                }
            }
        }
    }
}
