/*
 * Implements the account contract by delegating each action straight to the SDK proxy singleton.
 * Notify-callback lookup and registration go to the login manager singleton instead. Exit does
 * nothing, while the logout and exit type codes and the user-center flag are constants. Each
 * callback is passed through unchanged, except the one for role switching.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.module.abstraction.IAccountModule
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.LogoutCallback
import com.dalvivex.sdk.platform.module.login.LoginManager

class CommonAccountModule : IAccountModule {

    override fun login(callback: LoginCallback) {
        MiHoYoSDKProxy.getInstance().login(callback)
    }

    override fun logout(callbcak: LogoutCallback) {
        MiHoYoSDKProxy.getInstance().logout(callbcak)
    }

    override fun getAsteriskName(): String? {
        return MiHoYoSDKProxy.getInstance().desenAccountName
    }

    override fun bindGuest(callback: BindCallback) {
        MiHoYoSDKProxy.getInstance().bind(callback)
    }

    override fun switchRole(callback: LogoutCallback) {
        // The caller's callback is wrapped in `SwitchRoleCallback` before it reaches the proxy,
        // not passed directly.
        MiHoYoSDKProxy.getInstance().switchRole(SwitchRoleCallback(callback))
    }

    override fun doRealName() {
        MiHoYoSDKProxy.getInstance().realName()
    }

    override fun doGuardian() {
        MiHoYoSDKProxy.getInstance().guardian()
    }

    override fun openUserCenter() {
        MiHoYoSDKProxy.getInstance().openUserCenter()
    }

    override fun getNotifyCallbacks(): List<IMiHoYoSDKNotifyCallback> {
        return LoginManager.getInstance().notifyCallbacks
    }

    override fun registerNotifyCallbacks(notifyCallback: IMiHoYoSDKNotifyCallback?) {
        LoginManager.getInstance().registerMiHoYoSDKNotifyCallback(notifyCallback)
    }

    override fun exit() {
        //ignore
    }

    override fun getExitType(): Int {
        // Constant code; it does not depend on SDK state.
        return 201
    }

    override fun getLogoutType(): Int {
        return 103
    }

    override fun hasUserCenter(): Boolean {
        // Always reports a user center, matching `openUserCenter` delegating to the proxy.
        return true
    }

}
