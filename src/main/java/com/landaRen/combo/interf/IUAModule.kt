package com.landaren.combo.interf

import android.os.Bundle

/**
 * User agreement module.
 */
interface IUAModule : IComboModuleInterfaceRoot {

    interface IUACallback {
        /** The agreement was shown and closed: result tells whether the user agreed. */
        fun onFinished(result: Boolean, bundle: Bundle?) {}

        /** The agreement screen is now shown. */
        fun onShown() {}

        /** Nothing had to be shown; the caller goes on as after an agreement. */
        fun onSkip(msg: String) {
            onFinished(true, null)
        }
    }

    fun show(callback: IUACallback)

    fun showWithParams(params: String, callback: IUACallback)

    fun getCurrentUserAgreementUrl(): String

    fun getCurrentPrivacyAgreementUrl(): String

    fun getCurrentMinorsAgreementUrl(): String

    fun getCurrentThirdPartyAgreementUrl(): String
}
