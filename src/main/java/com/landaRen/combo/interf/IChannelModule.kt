/*
 * Declares the channel account contract on top of the internal account module. It covers user
 * center, forum, customer service, scan login, and mobile, email and real-name binding. Forum,
 * customer service, user center and scan login each pair an open call with a has query, so callers
 * can check support first. Binding calls report back through IResultCallback. Notify callbacks are
 * registered separately.
 */
package com.landaren.combo.interf

import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface IChannelModule : IAccountModuleInternal {

    /**
     * Returned by logoutType(), so the caller can choose how logout proceeds.
     */
    enum class LogoutType {
        LOGOUT_NOT_LOGIN,
        LOGOUT_OPEN_LOGIN,
        LOGOUT_TYPE_NO_IMPLEMENT,
        LOGOUT_TYPE_NOT_DIALOG,
        LOGOUT_TYPE_OPEN_DIALOG;

        companion object {
            // Hotfix runtime hook, looked up by name
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Returned by exitType(), which tells the caller how exit is handled.
     */
    enum class ExitType {
        EXIT_TYPE_NO_IMPLEMENT,
        EXIT_TYPE_NOT_DIALOG,
        EXIT_TYPE_OPEN_DIALOG;

        companion object {
            // Hotfix runtime hook, looked up by name
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    fun openUserCenter()

    fun closeUserCenter()

    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)

    fun getAccountName(): String?

    fun hasForum(): Boolean

    fun openForum()

    fun hasCustomerService(): Boolean

    fun openCustomerService()

    fun isAccountBindMobile(): Boolean

    fun isAccountRealName(): Boolean

    fun bindMobile(callback: IAccountModule.IResultCallback)

    fun bindEmail(callback: IAccountModule.IResultCallback)

    fun verifyEmail(callback: IAccountModule.IResultCallback)

    fun bindRealName(callback: IAccountModule.IResultCallback)

    fun hasUserCenter(): Boolean

    fun hasScanLogin(): Boolean

    fun openScanCode(params: String)

    fun logoutType(): LogoutType

    fun exitType(): ExitType

    /**
     * Nullable result, so callers must handle a missing map.
     */
    fun extensionCreateOrderParams(): Map<String, Any>?

    fun getAsteriskAccountName(): String?

    fun getBindState(): String?
}
