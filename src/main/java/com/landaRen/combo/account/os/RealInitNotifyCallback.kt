/*
 * Registered by MDKOSModule.realInit, it turns platform notifications into combo events. An
 * account switch runs ComboLoginManager.logoutSuccess and then broadcasts "logout", and an
 * open-bind request broadcasts "guest_bind_uid". The real-name, user-center bind and phone-bind
 * notifications take no action.
 */
package com.landaren.combo.account.os

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule

internal class RealInitNotifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback {
    override fun onAccountSwitch() {
        ComboLoginManager.logoutSuccess()
        InvokeNotify.notify("logout")
    }

    override fun onOpenBind() {
        InvokeNotify.notify("guest_bind_uid")
    }

    override fun onRealNameNotify(uid: String?) {

    }

    override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {

    }

    override fun onBindPhoneNotify(uid: String?) {

    }

}
