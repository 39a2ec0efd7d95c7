package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity

/** Agreement state kept on the device: one external (before login) entry and one per user id. */
interface UALocalDataSource {
    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity?

    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity?

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)
}
