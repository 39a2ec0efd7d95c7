/*
 * Opens real-name verification for the current SDK account and records when it succeeds. Each
 * method first asks the shared redirector whether its index is redirected. If it is, the call goes
 * to invocationDispatch; otherwise the method's own body runs. The three open methods show the
 * Vietnam page in WebManager, openBrowser hands the Korea URL to an external app, and succeed
 * stores the verified state and then reports the login.
 */
package com.dalvivex.sdk.platform.module.realname

import android.content.Intent
import android.net.Uri

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.web.WebManager

class RealNameManager {
    companion object {

        /**
         * Volatile so a thread that reads INSTANCE outside the lock sees an object another thread
         * has fully published.
         */
        @Volatile
        @JvmField
        var INSTANCE: RealNameManager? = null
        private val redirector: RuntimeDirector? = null

        val instance:RealNameManager
            get() {
                val redirectory = redirector
                if (redirectory?.isRedirect(0) == true) {
                    return redirectory.invocationDispatch(0, this, *ArrayHelper.EMPTY) as RealNameManager
                } else {
                    // Double-checked locking: if two threads both see null, one builds the
                    // instance under the lock, and the inner check makes the other return that
                    // same object instead of creating a second one.
                    return INSTANCE ?: synchronized(this) {
                        INSTANCE ?: RealNameManager().also {
                            INSTANCE = it
                        }
                    }

                }
            }

        /**
         * The default is read at each call, so it is whatever account is current then; without a
         * redirect the result is false for any account, and the argument is only passed on to the
         * redirector.
         */
        fun needRealName(accountEntity: AccountEntity? = SdkConfig.getInstance().currentAccountEntity): Boolean {
            val redirectory = redirector
            if (redirectory?.isRedirect(1) == true) {
                return redirectory.invocationDispatch(1, this, accountEntity) as Boolean
            } else {
                return false
            }

        }
    }

    /**
     * 实名认证
     */
    fun open() {
        val redirectory = redirector
        if (redirectory?.isRedirect(0) == true) {
            redirectory.invocationDispatch(0, this, *ArrayHelper.EMPTY)
        } else {
            // The three open methods differ only in the activity class name given to
            // WebManager.load; the URL, the null, the 7 and the title are the same.
            WebManager.getInstance()
                .load(MDKOverSeaDomain.getVietnamRealNameUrl(),
                        "com.dalvivex.sdk.platform.module.login.AccountLoginActivity", null, 7,
                        OSTools.getString("title_realname"))
        }
    }

    fun openFromSelectUi() {
        val redirectory = redirector
        if (redirectory?.isRedirect(1) == true) {
            redirectory.invocationDispatch(1, this, *ArrayHelper.EMPTY)
        } else {
            WebManager.getInstance()
                .load(MDKOverSeaDomain.getVietnamRealNameUrl(),
                        "com.dalvivex.sdk.platform.module.login.SelectUiActivity", null, 7,
                        OSTools.getString("title_realname"))
        }
    }

    fun openFromMore() {
        val redirectory = redirector
        if (redirectory?.isRedirect(2) == true) {
            redirectory.invocationDispatch(2, this, *ArrayHelper.EMPTY)
        } else {
            WebManager.getInstance()
                .load(MDKOverSeaDomain.getVietnamRealNameUrl(),
                        "com.dalvivex.sdk.platform.module.login.MoreLoginActivity", null, 7,
                        OSTools.getString("title_realname"))
        }
    }

    /**
     * 实名认证成功
     */
    fun succeed() {
        val redirectory = redirector
        if (redirectory?.isRedirect(3) == true) {
            redirectory.invocationDispatch(3, this, *ArrayHelper.EMPTY)
        } else {
            //更新本地实名认证态
            val accountEntity = SdkConfig.getInstance().currentAccountEntity
            // The in-memory flag and the stored row are both set before loginResult runs, so both
            // already say verified when the login is reported.
            accountEntity.isRealName = true
            val accountEntityDao: AccountEntityDao = AccountEntityDaoImpl()
            accountEntityDao.updateRealNameStatusByUid(true, accountEntity.uid)

            //sdk登录
            LoginManager.getInstance().loginResult(accountEntity.uid, accountEntity.token, false, accountEntity.country)
        }
    }

    /**
     * 打开浏览器
     */

    fun openBrowser(needGuardian: Boolean) {
        val redirectory = redirector
        if (redirectory?.isRedirect(4) == true) {
            redirectory.invocationDispatch(4, this, needGuardian)
        } else {
            val accountEntity = SdkConfig.getInstance().currentAccountEntity

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // A null uid becomes an empty string in the URL; the token and needGuardian go in as
            // they are.
            val uri = Uri.parse(
                MDKOverSeaDomain.getKoreaRealNameUrl(
                    accountEntity.uid ?: "",
                    accountEntity.token,
                    needGuardian
                )
            )
            intent.data = uri
            // resolveActivity is null when no installed app handles this VIEW intent, and
            // startActivity would then throw ActivityNotFoundException, so the URI is only logged.
            if (intent.resolveActivity(ComboApplication.getContext().packageManager) != null) {
                ComboApplication.getCurrentActivity().startActivity(intent)
            } else {
                LogUtils.d("sdk can not open url: $uri")
            }
        }
    }
}
