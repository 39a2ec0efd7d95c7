package com.landaren.combo.interf

/**
 * Account features the SDK itself drives (start-up and login state).
 */
interface IAccountModuleInternal : IAccountModule {
    fun realInit(callback: IAccountModule.IAccountModuleInitCallback)

    fun invalidLoginState()

    fun cloudGameLogin(callback: IAccountModule.ILoginCallback)

    fun setAccount(uid: String?, token: String?, account: String?)

    fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback)
}
