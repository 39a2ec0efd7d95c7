package com.torvinor.module.ua

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.remote.UAServerApi
import com.landaren.combo.common.ComboResponseCallback

/**
 * Compares the server's protocol version with the cached one; a newer version is stored through
 * modifiedCallback, and for a user who already answered it marks the agreement to be shown again.
 */
internal class CompareProtocolCallback(
    private val cacheEntity: UserAgreementCacheEntity?,
    private val isShow: Boolean,
    private val modifiedCallback: (UserAgreementCacheEntity) -> Unit
) : ComboResponseCallback<UAServerApi.ProtocolVersion>() {

    override fun onSuccess(response: UAServerApi.ProtocolVersion?) {
        response ?: return
        val old = cacheEntity
        if (old != null && (response.major < old.major || (response.major == old.major && response.minimum <= old.minimum))) {
            return
        }
        val entity = old?.copy() ?: UserAgreementCacheEntity()
        entity.major = response.major
        entity.minimum = response.minimum
        if (old != null) {
            entity.isUpdate = true
            entity.needShow = 1
        }
        ComboLog.d("protocol version changed, shown now: $isShow")
        modifiedCallback(entity)
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
        ComboLog.d("compare protocol version failed: $errCode ${t?.message}")
    }
}

/** Answer of the marketing agreement choice; only logged. */
internal class AcceptAgreementCallback : ComboResponseCallback<Any?>() {
    override fun onSuccess(response: Any?) {
        ComboLog.d("operate agreement succeeded")
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
        ComboLog.d("operate agreement failed: $errCode ${t?.message}")
    }
}
