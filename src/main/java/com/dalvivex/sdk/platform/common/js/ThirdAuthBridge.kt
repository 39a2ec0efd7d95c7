/*
 * Passes a web page's third-party login request to ThirdPartyBindManager and answers the page
 * through the inherited callback. invoke reads "type" from the JSON: 3 starts thirdLogin with 5, 5
 * starts it with 4, and anything else, or null data, sends no reply. Each login's success lambda
 * returns auth "true" plus the token as accessToken; its failure lambda returns auth "false".
 */
package com.dalvivex.sdk.platform.common.js

import android.webkit.WebView
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.bind.ThirdPartyBindManager
import org.json.JSONObject

class ThirdAuthBridge(activity: BaseActivity) : BaseCallbackBridge() {

    var activity: BaseActivity = activity

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        data?.run {
            // A missing or non-numeric type becomes -100, which matches neither branch.
            val target = optInt("type", -100)
            if (target == 3) {
                ThirdPartyBindManager.getInstance().thirdLogin(
                    activity,
                    5,
                    { token: String ->
                        this@ThirdAuthBridge.callback(
                            webView,
                            callback,
                            0,
                            "",
                            mutableMapOf(Pair("auth", "true"), Pair("accessToken", token))
                        )
                    },
                    {
                        // Failure passes the same 0 and empty string as success, so only the auth
                        // field tells the two apart.
                        this@ThirdAuthBridge.callback(webView, callback, 0, "", mutableMapOf(Pair("auth", "false")))
                    }
                )
            } else if (target == 5) {
                ThirdPartyBindManager.getInstance().thirdLogin(
                    activity,
                    4,
                    { token: String ->
                        this@ThirdAuthBridge.callback(
                            webView,
                            callback,
                            0,
                            "",
                            mutableMapOf(Pair("auth", "true"), Pair("accessToken", token))
                        )
                    },
                    {
                        this@ThirdAuthBridge.callback(webView, callback, 0, "", mutableMapOf(Pair("auth", "false")))
                    })
            }
        }
    }
}
