package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ResUtils
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.web.WebManager

/**
 * Twitter sign-in runs in the SDK's web page (WebActivity type 6); the page hands the token back
 * as "twitter_token" in pendingIntent, and the login screen passes it to notify().
 */
class TwitterLoginAgent private constructor() : LoginAgent() {

    /** The intent the Twitter web page left for the login screen, if any. */
    var pendingIntent: Intent? = null

    override fun create() {
    }

    /** Reuses the Twitter token stored with the last Twitter account. */
    override fun loginWithCache() {
        val account = AccountEntityDaoImpl().getFirstAccountEntity()
        val cached = account?.thirdPartyToken
        if (account != null && account.type == AccountEntity.TYPE_TWITTER && !TextUtils.isEmpty(cached)) {
            token.onNext(cached)
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun launchLogin(activity: Activity, backModule: String?) {
        setThirdPartyFlowInProcess(true)
        val url = String.format(MDKOverSeaDomain.getTwitterUrl(), ResUtils.getString(activity, "twitter_consumer_key"))
        WebManager.getInstance().load(url, backModule, null, 6, OSTools.getString("twitter"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun logout() {
    }

    /** Hands the token from the web page to the subscriber; an empty one is a failed login. */
    fun notify(authToken: String?) {
        setThirdPartyFlowInProcess(false)
        if (!TextUtils.isEmpty(authToken)) {
            token.onNext(authToken)
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    companion object {
        @Volatile
        private var instance: TwitterLoginAgent? = null

        @JvmStatic
        fun getInstance(): TwitterLoginAgent {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = TwitterLoginAgent()
                    }
                }
            }
            return instance!!
        }
    }
}
