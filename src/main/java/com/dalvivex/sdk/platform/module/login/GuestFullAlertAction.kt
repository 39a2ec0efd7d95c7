package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.coordinator.IAlertAction
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * The guest-full alert only informs: either button closes it (close reports 1, confirm 0).
 */
class GuestFullAlertAction : IAlertAction {
    override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(1, null)
    }

    override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(0, null)
    }

    override fun onBackPressed() {
    }
}
