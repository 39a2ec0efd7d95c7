/*
 * Chooses the account for payment: the first stored account if it has both uid and token,
 * otherwise SdkConfig's current account.
 */
package com.dalvivex.sdk.platform.common.utils

import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity

object AccountUtils {

    @JvmStatic
    fun getAccountInfo4Pay(): AccountEntity? {
        // With no stored account it also falls back to the current account, which may itself be
        // null.
        val lastAccount =
            AccountEntityDaoImpl().getFirstAccountEntity()
                ?: return SdkConfig.getInstance().currentAccountEntity
        val uid = lastAccount.uid
        val token = lastAccount.token
        // Fall back to the current account when the stored one lacks credentials
        return if (uid.isNullOrEmpty() || token.isNullOrEmpty()) {
            SdkConfig.getInstance().currentAccountEntity
        } else {
            lastAccount
        }
    }
}
