/*
 * Every read goes through all(), which loads the whole table, decrypts each row, drops rows that
 * fail to decrypt and sorts the rest newest login first; the finders just filter that list. Writes
 * encrypt a copy, store it and copy the row id back onto the caller's entity. Deletes use all() to
 * pick the matching rows. Without a database, reads give nothing and writes are skipped.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.landaRen.support.utils.LogUtils

/**
 * The accounts in the SDK's database. Rows hold the secret fields encrypted; reads give them
 * decrypted. The table is small (a few accounts), so it is read whole and filtered here.
 */
class AccountEntityDaoImpl : BaseDao(), AccountEntityDao {

    @Synchronized
    private fun all(): List<AccountEntity> {
        val db = mDBUtils ?: return emptyList()
        if (!db.tableIsExist(AccountEntity::class.java)) return emptyList()
        // A row that fails to decrypt is logged and left out, so it stays in the table but no
        // finder or delete ever sees it.
        return db.findAll(AccountEntity::class.java).orEmpty().mapNotNull {
            try {
                (it as AccountEntity).decrypt()
            } catch (e: Exception) {
                LogUtils.w(e)
                null
            }
        }.sortedByDescending { it.loginTime }
    }

    override fun getFirstAccountEntity(): AccountEntity? = all().firstOrNull()

    override fun getFirstAccountEntityByTypes(vararg types: Int): AccountEntity? = all().firstOrNull { it.type in types }

    override fun getFirstAccountEntityByUid(uid: String?): AccountEntity? = all().firstOrNull { it.uid == uid }

    override fun getAllByTypesOrderByLoginTime(vararg types: Int): List<AccountEntity> = all().filter { it.type in types }

    override fun countByTypes(vararg types: Int): Long = all().count { it.type in types }.toLong()

    @Synchronized
    override fun saveOrUpdate(entity: AccountEntity?): AccountEntity? {
        if (entity == null) return null
        // Without a database the entity comes back unsaved, with its id unchanged.
        val db = mDBUtils ?: return entity
        // Taking the stored row's id for the same uid makes the write an update, which keeps one
        // row per uid.
        all().firstOrNull { it.uid == entity.uid }?.let { entity.id = it.id }
        // Stamping the login time now puts this account first in all().
        entity.loginTime = System.currentTimeMillis()
        // encrypt() works in place, so the copy is encrypted and the returned entity keeps its
        // readable fields.
        val row = entity.clone().encrypt()
        db.saveOrUpdate(row)
        // The id copied back lets a later save of this entity update the row it just wrote.
        entity.id = row.id
        return entity
    }

    override fun saveGuestAccountEntity(guest: AccountEntity): AccountEntity {
        guest.type = AccountEntity.TYPE_GUEST
        saveOrUpdate(guest)
        return guest
    }

    override fun deleteById(id: Int) = delete { it.id == id }

    override fun deleteByUid(uid: String?) = delete { it.uid == uid }

    override fun deleteGuestAccountEntity() = delete { it.type == AccountEntity.TYPE_GUEST }

    override fun updateRealNameStatusByUid(isRealName: Boolean, uid: String?) {
        // Unlike saveOrUpdate, the login time is kept, so the account's place in the order does
        // not change; an unknown uid changes nothing.
        getFirstAccountEntityByUid(uid)?.let {
            it.isRealName = isRealName
            val db = mDBUtils ?: return
            db.saveOrUpdate(it.clone().encrypt())
        }
    }

    @Synchronized
    private fun delete(match: (AccountEntity) -> Boolean) {
        val db = mDBUtils ?: return
        all().filter(match).forEach { db.delete(it) }
    }
}
