package com.landaren.platform.sdk.devicefp.os.internal

import com.landaren.platform.sdk.devicefp.CommonRequiredParams

/** The device properties of the oversea fingerprint: the common ones plus ad id and app set id. */
internal object OSRequiredParams : CommonRequiredParams() {

    override fun initParams() {
        super.initParams()
        params["adid"] = OSRequiredAdIdProvider
        params["appSetId"] = OSRequiredAppSetIdProvider
    }

    fun getAdId(): String = OSParamsEncryptedStore.getAdId()

    fun getAppSetId(): String = OSParamsEncryptedStore.getAppSetId()
}
