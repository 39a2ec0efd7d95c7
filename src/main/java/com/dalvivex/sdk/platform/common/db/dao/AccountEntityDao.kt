package com.dalvivex.sdk.platform.common.db.dao

import com.dalvivex.sdk.platform.entity.AccountEntity

/** The accounts stored on this device (one per uid), the latest login first. */
interface AccountEntityDao {
    fun getFirstAccountEntity(): AccountEntity?
    fun getFirstAccountEntityByTypes(vararg types: Int): AccountEntity?
    fun getFirstAccountEntityByUid(uid: String?): AccountEntity?
    fun getAllByTypesOrderByLoginTime(vararg types: Int): List<AccountEntity>
    fun countByTypes(vararg types: Int): Long

    /** Stores the account as the latest login, replacing the stored one of the same uid; returns it. */
    fun saveOrUpdate(entity: AccountEntity?): AccountEntity?
    fun saveGuestAccountEntity(guest: AccountEntity): AccountEntity
    fun deleteById(id: Int)
    fun deleteByUid(uid: String?)
    fun deleteGuestAccountEntity()
    fun updateRealNameStatusByUid(isRealName: Boolean, uid: String?)
}
