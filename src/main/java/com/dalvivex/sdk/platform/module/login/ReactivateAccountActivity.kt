/*
 * Shows the reactivation screen for a pending account and wires its two buttons: the main button
 * asks the presenter to reactivate, and the close button goes back. The presenter comes from
 * getPresenter. Both classes read the same pending account from SdkConfig.tempAccountEntity. When
 * going back, getBackModel picks the destination class name and getBackData attaches the pending
 * username. Tracker events mark when the screen is revealed and when it is closed.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.view.ReactivateAccountLayout
import com.dalvivex.sdk.platform.trace.MDKOSTracker

class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<ReactivateAccountPresenter>(sdkActivity, intent) {
    @JvmField
    var mLayout: ReactivateAccountLayout? = null

    init {
        // The reveal event is sent before the layout is built and pairs with the close event in
        // onDestroy.
        MDKOSTracker.trackActive(MDKOSTracker.ActiveEvent.STAGE_REVEAL)
        mLayout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)

        // mLayout was assigned just above, so this safe call always runs; the network work happens
        // in the presenter.
        mLayout?.run {
            setMainStyleListener {
                mPresenter.reactivate()
            }
        }

        mLayout?.run{
            setCloseOnClickListener {
                onBackPressed(true)
            }
        }
    }

    override fun getPresenter(): ReactivateAccountPresenter {
        return ReactivateAccountPresenter(this)
    }

    override fun getBackModel(): String {
        // An explicit backModel wins. Otherwise the result is SelectUiActivity if the account
        // table holds at least one row of type 2 or 3, and AccountLoginActivity if it holds none.
        return if (!TextUtils.isEmpty(backModel)) {
            backModel
        } else if (AccountEntityDaoImpl().countByTypes(2, 3) > 0L) {
            SelectUiActivity::class.java.name
        } else {
            AccountLoginActivity::class.java.name
        }
    }

    override fun getBackData(): Intent? {
        val sdkConfig = SdkConfig.getInstance()
        val accountEntity = sdkConfig.tempAccountEntity
        // The username is passed back only for a pending account of TYPE_ACCOUNT. It goes under
        // "username" in a bundle stored as "activity_bundle". An existing backIntent is reused, so
        // any extras it already holds are kept. In every other case backIntent is returned
        // unchanged and may be null.
        if (accountEntity != null && accountEntity.type == AccountEntity.TYPE_ACCOUNT) {
            val bundle = Bundle()
            bundle.putString("username", accountEntity.loginAccount)
            if (backIntent == null) {
                backIntent = Intent()
            }
            backIntent.putExtra("activity_bundle", bundle)
        }

        return backIntent
    }

    override fun onDestroy() {
        MDKOSTracker.trackActive(MDKOSTracker.ActiveEvent.STAGE_CLOSE)
        super.onDestroy()
    }
}
