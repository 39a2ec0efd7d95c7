package com.torvinor.module.platform

import android.app.Activity
import android.text.TextUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.torvinor.module.platform.data.SDKData

/**
 * Whether the account the game entered with (its account_id) is not the one logged in to the SDK;
 * a game that gave no account id never mismatches.
 */
object AccountMismatchChecker {
    fun isMismatch(activity: Activity?): Boolean {
        val gameAccountId = SDKInfo.getCallerInfo().accountId
        val openId = SDKData.getInstance().userData?.openId
        val mismatch = !TextUtils.isEmpty(gameAccountId) && !TextUtils.equals(gameAccountId, openId)
        if (mismatch) LogUtils.w("game account $gameAccountId is not the logged-in account $openId")
        return mismatch
    }
}
