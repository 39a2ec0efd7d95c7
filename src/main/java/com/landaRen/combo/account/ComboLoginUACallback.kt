package com.landaren.combo.account

import android.os.Bundle
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer
import com.landaren.combo.interf.IUAModule

/**
 * Finishes a verified login once the user agreement is settled: agreed (or nothing to show) is a
 * login success, refused cancels the login.
 */
class ComboLoginUACallback(
    private val result: ComboLoginManager.IComboLoginCallback,
    private val verifyEntity: PlatformApiServer.LoginVerifyEntity
) : IUAModule.IUACallback {

    override fun onFinished(result: Boolean, bundle: Bundle?) {
        ProgressViewUtils.hide(SDKConfig.getInstance().activity)
        if (result) {
            this.result.onSuccess(verifyEntity)
        } else {
            this.result.onCanceled()
        }
    }
}
