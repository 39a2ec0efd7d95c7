/*
 * Stores agreement cache entries as JSON strings in the user_agreement preferences file, one entry
 * per key. The external entry uses a fixed default suffix and each internal entry uses a user id.
 * Both are put behind a prefix built from the current UAContext env and language. Reads return
 * null when nothing is stored.
 */
package com.torvinor.module.ua.data.source.local

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UALocalDataSource
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools

internal object UALocalDataSourceImpl : UALocalDataSource {

    const val NAME_CACHE_FILE = "user_agreement"

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        return getProtocol("launch_key_default")
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        return saveProtocol("launch_key_default", entity)
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity? {
        return getProtocol(userId)
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        saveProtocol(userId, entity)
    }

    /**
     * The prefix is rebuilt on every call, so after env or language changes, entries saved earlier
     * are no longer found. For example, env 1, language en and user 42 give protocol_1_en_42.
     */
    private fun prefixKey() = "protocol_${UAContext.env}_${UAContext.language}_"

    private fun getProtocol(suffixKey: String): UserAgreementCacheEntity? {
        val str = PreferenceTools.getString(ComboApplication.getContext(), NAME_CACHE_FILE, prefixKey() + suffixKey)
        ComboLog.d("Cache of protocol: $str")
        // A null or empty stored string counts as no cache, and anything else is parsed by
        // GsonUtils.
        return if (str.isNullOrEmpty()) {
            null
        } else {
            GsonUtils.toBean<UserAgreementCacheEntity>(str, UserAgreementCacheEntity::class.java)
        }
    }

    private fun saveProtocol(suffixKey: String, entity: UserAgreementCacheEntity) {
        ComboLog.d(entity.toString())
        val str = GsonUtils.toString(entity)
        // If serialization yields an empty string, nothing is written, and any earlier entry under
        // that key stays in place.
        if (!str.isNullOrEmpty()) {
            PreferenceTools.saveString(ComboApplication.getContext(), NAME_CACHE_FILE, (prefixKey() + suffixKey), str)
        }
    }
}
