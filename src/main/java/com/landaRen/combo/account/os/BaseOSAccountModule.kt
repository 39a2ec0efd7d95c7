/*
 * Supplies the default behavior for an overseas account module. Most hooks do nothing, role and
 * server queries return empty strings, and feature flags return false. Account name and login data
 * come from SDK singletons. Every override first checks the shared static m__m: when it is
 * non-null and isRedirect is true for that method's index, the arguments go to invocationDispatch
 * and the body below is skipped, with any result cast to the declared return type. The class is
 * abstract, so a subclass supplies the real channel behavior.
 */
package com.landaren.combo.account.os

import android.app.Application
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.account.BaseAccountModule
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.MiHoYoSDKProxy

abstract class BaseOSAccountModule :
    BaseAccountModule(),
    IOSChannelModule {
    companion object {
        /**
         * Shared by all instances, and null leaves every method on its default body. The methods
         * here use the distinct indexes 0 through 18, so each index selects exactly one method.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun createRole() {
        m__m?.also {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, ArrayHelper.EMPTY)
                return
            }
        }
    }

    /**
     * The default body never invokes the callback, so an exit request gets no answer unless a
     * subclass or a redirect handles it.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        m__m?.also {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, callback)
                return
            }
        }
    }

    override fun getAccountName(): String {
        m__m?.also {
            // The cast is to non-null String, so a null result from the dispatcher fails here
            // instead of reaching the caller.
            if (it.isRedirect(2)) return it.invocationDispatch(2, this, ArrayHelper.EMPTY) as String
        }
        return MiHoYoSDKProxy.getInstance().accountName
    }

    override fun getLoginData(): IAccountModule.LoginData? {
        m__m?.also {
            if (it.isRedirect(0)) {
                return it.invocationDispatch(0, this, ArrayHelper.EMPTY) as IAccountModule.LoginData?
            }
        }
        // Yields null when the SDK holds no user data. Otherwise its fields are passed
        // positionally, so their order must match LoginData's constructor. A null heartBeat
        // becomes false; for example, userData with heartBeat null gives LoginData whose fourth
        // argument is false.
        return SDKData.getInstance().userData?.let {
            IAccountModule.LoginData(
                it.comboId,
                it.openId,
                it.token,
                it.heartBeat ?: false,
                it.guest,
                it.isNewAccount,
                it.accountType,
                it.channelToken,
                it.data
            )
        }
    }

    override fun getRoleId(): String? {
        m__m?.also {
            if (it.isRedirect(9)) return it.invocationDispatch(9, this, ArrayHelper.EMPTY) as String?
        }
        // Role, level and server id all default to an empty string rather than null, so callers
        // see "no value" as "".
        return ""
    }

    override fun getRoleLevel(): String? {
        m__m?.also {
            if (it.isRedirect(10)) return it.invocationDispatch(10, this, ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    override fun getServerId(): String? {
        m__m?.also {
            if (it.isRedirect(8)) return it.invocationDispatch(8, this, ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    override fun hasCustomerService(): Boolean {
        m__m?.also {
            // The result is cast to non-null Boolean, so a redirect for this index must return a
            // Boolean.
            if (it.isRedirect(16)) return it.invocationDispatch(16, this, ArrayHelper.EMPTY) as Boolean
        }
        // 默认false
        return false
    }

    override fun hasForum(): Boolean {
        m__m?.also {
            if (it.isRedirect(14)) return it.invocationDispatch(14, this, ArrayHelper.EMPTY) as Boolean
        }
        // 默认false
        return false
    }

    /**
     * Scan login is off by default, and openScanCode's default body ignores its params.
     */
    override fun hasScanLogin(): Boolean {
        m__m?.also {
            if (it.isRedirect(12)) return it.invocationDispatch(12, this, ArrayHelper.EMPTY) as Boolean
        }
        // 默认false
        return false
    }

    override fun init(context: Application) {
        m__m?.also {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, context)
                return
            }
        }
    }

    /**
     * By default this forwards to logout with the same callback, so a subclass that overrides
     * logout also changes this method.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        m__m?.also {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, callback)
                return
            }
        }
        logout(callback)
    }

    override fun onGameExit() {
        m__m?.also {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, ArrayHelper.EMPTY)
                return
            }
        }
    }

    override fun onGameInit() {
        m__m?.also {
            if (it.isRedirect(11)) {
                it.invocationDispatch(11, this, ArrayHelper.EMPTY)
                return
            }
        }
    }

    override fun openCustomerService() {
        m__m?.also {
            if (it.isRedirect(17)) {
                it.invocationDispatch(17, this, ArrayHelper.EMPTY)
                return
            }
        }
    }

    override fun openForum() {
        m__m?.also {
            if (it.isRedirect(15)) {
                it.invocationDispatch(15, this, ArrayHelper.EMPTY)
                return
            }
        }
    }

    override fun openScanCode(params: String) {
        m__m?.also {
            if (it.isRedirect(13)) {
                it.invocationDispatch(13, this, params)
                return
            }
        }
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        m__m?.also {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, callback)
                return
            }
        }
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        m__m?.also {
            if (it.isRedirect(18)) {
                // The three arguments reach the dispatcher in declaration order, while the default
                // body ignores them.
                it.invocationDispatch(18, this, uid, token, account)
                return
            }
        }
    }
}
