/*
 * Checks the pay entries the game calls through Game.invoke: pay, product list, product info,
 * promotional message and price tiers. Each test sends a call with an answer index, opens the pay
 * page when the SDK starts one, and reads the {ret, msg, data} part of the game's answer. Pay
 * tests also check the orders PayState recorded and what PlayStoreStandIn still holds as owned.
 * setUp and tearDown reset PlayStoreStandIn so its paid flag and owned purchases never carry over
 * between tests.
 */
package bindpay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PlayStoreStandIn
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.PayState
import testsupport.Game

/** The pay jobs of module "login", through the game's entry. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    /**
     * Model of the pay page, matched by Flow.openPage against the started intent's model extra.
     */
    private val payPage = "com.dalvivex.sdk.platform.module.pay.PayActivity"

    /**
     * The game's pay request as JSON; only product_id changes between tests.
     */
    private fun payParams(productId: String) =
        """{"amount":99,"product_id":"$productId","currency":"USD","product_name":"60 Gems","product_desc":"gems",""" +
            """"order_id":"game-order-1","notify_url":"","price_tier":"Tier1","expend":"note"}"""

    @Before
    fun setUp() {
        // setUp also clears PayState's orders so single() below sees only this test's order, and
        // runs Flow.init because pay needs an initialised SDK.
        Game.reset()
        PlayStoreStandIn.reset()
        PayState.orders.clear()
        Flow.init()
    }

    @After
    fun tearDown() {
        PlayStoreStandIn.reset()
    }

    @Test
    fun payCreatesAnOrderAndTheGameGetsTheUnpaidAnswer() {
        val account = Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        // With paid left unset, the store flow ends unpaid. The order is still created, and the
        // game gets ret -107 with a message containing unpaid.
        Game.invoke("login_pay", payParams("gem_60"), 2)
        Flow.openPage(payPage)
        val answer = Flow.ret(Flow.answer(2))
        assertEquals(-107, answer.getInt("ret"))
        assertTrue(answer.getString("msg"), answer.getString("msg").contains("unpaid"))
        // single() also proves that exactly one order was created.
        val order = PayState.orders.values.single()
        assertEquals("gem_60", order.productId)
        assertEquals(account.uid, order.account)
        assertEquals("created", order.state)
        // the store's price reached the order (cents), not the game's amount
        assertEquals("99", order.amount)
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndAnsweredWithTheOrder() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        // paid makes the store report the purchase as bought. The SDK then has the server verify
        // it, consumes it and answers ret 0 with the order number in msg.
        PlayStoreStandIn.paid = true
        Game.invoke("login_pay", payParams("gem_300"), 3)
        Flow.openPage(payPage)
        val answer = Flow.ret(Flow.answer(3))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
        val order = PayState.orders.values.single()
        assertTrue(answer.getString("msg").contains(order.orderNo))
        assertEquals("paid", order.state)
        assertTrue("consumed", PlayStoreStandIn.owned("inapp").isEmpty())
        // An empty result for product type "1" means no local order remains after the purchase
        // finished.
        assertTrue("local order removed", GoogleOrderDaoImpl().getAllOrderByProductType("1").isEmpty())
    }

    @Test
    fun guestAndUnknownProductCannotPay() {
        // A guest gets ret -107 without any pay page, and no order is made.
        Flow.signIn(AccountEntity.TYPE_GUEST)
        Game.invoke("login_pay", payParams("gem_60"), 4)
        assertEquals(-107, Flow.ret(Flow.answer(4)).getInt("ret"))
        assertTrue(PayState.orders.isEmpty())

        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        // A product the store lacks opens the pay page but creates no order and answers ret -107.
        Game.invoke("login_pay", payParams("no_such_gem"), 5)
        Flow.openPage(payPage)
        assertEquals(-107, Flow.ret(Flow.answer(5)).getInt("ret"))
        assertTrue("no order for a product the store lacks", PayState.orders.isEmpty())
    }

    @Test
    fun anAlreadyOwnedPurchaseIsReissuedByTheRetryAndFinished() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        MiHoYoSDKProxy.getInstance().onEnterGame("role-1", "server-1")
        // paid earlier on this device, but the app died before the order was made and finished
        PlayStoreStandIn.paid = true
        // A purchase made directly through a separate BillingClient. The store now owns gem_980
        // while the server has no order for it; its orderId is kept as txid.
        val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
        client.launchBillingFlow(Robolectric.buildActivity(Activity::class.java).get(),
            BillingFlowParams.newBuilder().setSkuDetails(PlayStoreStandIn.product("gem_980", "inapp")!!).build())
        val txid = PlayStoreStandIn.owned("inapp").single().orderId

        // The pay call itself answers ret -107. The retry then finds the owned purchase, the
        // server marks the order with that txid paid, and the store no longer owns it.
        Game.invoke("login_pay", payParams("gem_980"), 6)
        Flow.openPage(payPage)
        assertEquals(-107, Flow.ret(Flow.answer(6)).getInt("ret"))
        Flow.until { PayState.byTxid(txid)?.state == "paid" && PlayStoreStandIn.owned("inapp").isEmpty() }
    }

    @Test
    fun productListComesWithStorePrices() {
        // nothing is a product the store does not know. It must be dropped from the answer while
        // the known products keep their tiers.
        Game.invoke("login_get_product_list",
            """{"currency":"USD","data":[{"product_id":"gem_60","price_tier":"Tier1"},{"product_id":"gem_300","price_tier":"Tier5"},{"product_id":"nothing","price_tier":"Tier9"}]}""", 7)
        val answer = Flow.ret(Flow.answer(7))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
        val list = answer.get("data").toString()
        // rawPrice carries the store's formatted price for each of the two known products.
        assertTrue(list, list.contains("\"rawPrice\":\"$0.99\"") && list.contains("\"rawPrice\":\"$4.99\""))
        assertTrue(list, list.contains("Tier5") && !list.contains("nothing"))
    }

    @Test
    fun setProductsAnswersProductInfoAndRejectsAnEmptyList() {
        // A known product answers ret 0 with data containing 1499.
        Game.invoke("login_set_products", """{"data":["gem_980"]}""", 8)
        val answer = Flow.ret(Flow.answer(8))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
        assertTrue(answer.toString(), answer.toString().contains("1499"))

        // An empty data array gets a nonzero ret.
        Game.invoke("login_set_products", """{"data":[]}""", 9)
        assertTrue(Flow.ret(Flow.answer(9)).getInt("ret") != 0)
    }

    @Test
    fun promotionalMessageNeedsNoAction() {
        // The call answers ret 0 with no page to open.
        Game.invoke("login_show_promotional_message", "{}", 10)
        val answer = Flow.ret(Flow.answer(10))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
    }

    @Test
    fun priceTiersComeInTheAskedCurrency() {
        // USD answers a list holding Tier5, the value 499 and the currency. An unknown currency
        // gets ret -118.
        Game.invoke("login_get_price_tier", """{"currency":"USD"}""", 11)
        val answer = Flow.ret(Flow.answer(11))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
        val tiers = answer.get("data").toString()
        assertTrue(tiers, tiers.contains("Tier5") && tiers.contains("\"499\"") && tiers.contains("USD"))

        Game.invoke("login_get_price_tier", """{"currency":"XYZ"}""", 12)
        assertEquals(-118, Flow.ret(Flow.answer(12)).getInt("ret"))
    }
}
