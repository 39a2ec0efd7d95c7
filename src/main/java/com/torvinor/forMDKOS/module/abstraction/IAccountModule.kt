/*
 * Account-side contract that one module implements over the platform SDK. It covers login, logout,
 * guest binding, role switching, guardian and real-name flows, the user center, notify-callback
 * registration and exit. It also exposes fixed type codes and a masked account name for callers to
 * read.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.LogoutCallback

interface IAccountModule {

    fun login(callback: LoginCallback)

    fun logout(callback: LogoutCallback)

    fun bindGuest(callback: BindCallback)

    fun switchRole(callback: LogoutCallback)

    fun doGuardian()

    fun doRealName()

    fun openUserCenter()

    /**
     * A null listener is accepted by the contract; what happens to it depends on the
     * implementation.
     */
    fun registerNotifyCallbacks(notifyCallback: IMiHoYoSDKNotifyCallback?)

    fun exit()

    /**
     * Implementations return fixed integer codes; callers compare them rather than compute them.
     */
    fun getLogoutType(): Int

    fun getExitType(): Int

    fun getAsteriskName(): String?
    fun getNotifyCallbacks(): List<IMiHoYoSDKNotifyCallback>

    fun hasUserCenter():Boolean
}
