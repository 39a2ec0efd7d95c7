/*
 * Checks the SDK's account and store-order DAOs against its database. setUp deletes the account
 * rows of types 1 through 6, so each account test starts with none. The tests save entities, read
 * them back through a new or the same DAO, and for accounts query the raw token column to see that
 * it is not stored as given. The order test clears its own rows, since setUp only clears accounts.
 */
package platform

import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Game

/** Accounts and unfinished orders kept in the SDK's database, read back as a new process would. */
@RunWith(RobolectricTestRunner::class)
class AccountStoreTest {

    @Before
    fun setUp() {
        Game.reset()
        val dao = AccountEntityDaoImpl()
        // Deletes by id every account row of types 1 to 6 that an earlier test left.
        dao.getAllByTypesOrderByLoginTime(1, 2, 3, 4, 5, 6).forEach { dao.deleteById(it.id) }
    }

    /**
     * Builds an unsaved account whose name comes from its uid, e.g. player-1001.
     */
    private fun account(uid: String, type: Int, token: String) = AccountEntity().also {
        it.uid = uid
        it.type = type
        it.token = token
        it.name = "player-$uid"
    }

    @Test
    fun storedAccountIsReadBackDecryptedAndLatestFirst() {
        AccountEntityDaoImpl().saveOrUpdate(account("1001", AccountEntity.TYPE_ACCOUNT, "tok-a"))
        // A short pause so the second save comes later; the latest-first read below depends on it.
        Thread.sleep(5)
        // Saved as TYPE_ACCOUNT but read back below as TYPE_GUEST, so this save sets the guest
        // type.
        AccountEntityDaoImpl().saveGuestAccountEntity(account("2002", AccountEntity.TYPE_ACCOUNT, "tok-g"))

        // A new DAO reads what the database holds, as after a restart.
        val dao = AccountEntityDaoImpl()
        val first = dao.getFirstAccountEntity()!!
        assertEquals("2002", first.uid)
        assertEquals(AccountEntity.TYPE_GUEST, first.type)
        assertEquals("tok-g", first.token)
        assertEquals(2L, dao.countByTypes(2, 3))
        assertEquals("tok-a", dao.getFirstAccountEntityByUid("1001")!!.token)

        // The secret fields are not kept as plain text.
        val cursor = BaseDao.mDBUtils!!.execQuery("select token from mihoyoSdkAccount")
        // generateSequence stops at the first null: when moveToNext returns false, or at a row
        // whose token is null.
        val stored = generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        cursor.close()
        assertEquals(2, stored.size)
        stored.forEach { assertNotEquals("tok-a", it); assertNotEquals("tok-g", it) }
    }

    @Test
    fun savingTheSameUidReplacesItAndDeletesWork() {
        val dao = AccountEntityDaoImpl()
        dao.saveOrUpdate(account("1001", AccountEntity.TYPE_ACCOUNT, "old"))
        // The second save for uid 1001 replaces the first, leaving one account row that holds
        // "new".
        dao.saveOrUpdate(account("1001", AccountEntity.TYPE_ACCOUNT, "new"))
        dao.saveGuestAccountEntity(account("3003", AccountEntity.TYPE_GUEST, "g"))
        assertEquals(1, dao.getAllByTypesOrderByLoginTime(AccountEntity.TYPE_ACCOUNT).size)
        assertEquals("new", dao.getFirstAccountEntityByTypes(AccountEntity.TYPE_ACCOUNT)!!.token)

        // Only guest rows go here; 1001 remains until deleteByUid.
        dao.deleteGuestAccountEntity()
        assertEquals(0L, dao.countByTypes(AccountEntity.TYPE_GUEST))
        dao.deleteByUid("1001")
        assertNull(dao.getFirstAccountEntity())
    }

    @Test
    fun unfinishedOrderIsReplacedByItsStoreOrderAndDeleted() {
        val dao = GoogleOrderDaoImpl()
        dao.getAllOrderByProductType("1").forEach { dao.deleteOrderByProductId(it.productId) }
        dao.saveOrUpdate(GoogleOrder().also { it.orderNo = "o-1"; it.productId = "gems"; it.productType = "1"; it.purchaseToken = "pt" })
        // The replacement shares orderNo and productId with the saved order; afterwards one row
        // remains, now holding googleOrderNo with the token kept.
        dao.replaceOrder(GoogleOrder().also { it.orderNo = "o-1"; it.productId = "gems"; it.productType = "1"; it.purchaseToken = "pt"; it.googleOrderNo = "GPA.1" })
        val orders = dao.getAllOrderByProductType("1")
        assertEquals(1, orders.size)
        assertEquals("GPA.1", orders[0].googleOrderNo)
        assertEquals("pt", orders[0].purchaseToken)
        dao.deleteOrderByProductId("gems")
        assertEquals(0, dao.getAllOrderByProductType("1").size)
    }
}
