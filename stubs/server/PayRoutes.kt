/*
 * Stand-in server routes of the pay area: order creation, purchase verification and reissue of a
 * paid purchase that has no order yet. Orders live in this file's own state; a receipt counts only
 * when the Play store stand-in says it made that purchase.
 */
package server

import com.android.billingclient.api.PlayStoreStandIn
import com.google.gson.JsonObject
import org.json.JSONObject

/** One order as the server keeps it. */
class PayOrder(val orderNo: String, val account: String, val productId: String, val amount: String, val currency: String) {
    /** "created" until a genuine receipt is verified, then "paid". */
    var state = "created"
    var txid: String? = null
}

object PayState {
    val orders = LinkedHashMap<String, PayOrder>()
    private var next = 1000

    @Synchronized
    fun newOrderNo(): String = "SO" + (next++)

    fun byTxid(txid: String?): PayOrder? = orders.values.firstOrNull { txid != null && it.txid == txid }
}

const val PAY_CREATE_ORDER = "/pay/api/createOrder"
const val PAY_VERIFY = "/pay/api/verify"
const val PAY_REISSUE = "/pay/api/firstPayment"
const val PAY_PRICE_TIERS = "/combo/listPriceTier"

/** The price table: tier id -> price in hundredths of USD; other currencies are priced from it. */
val PRICE_TIERS = linkedMapOf("Tier1" to 99, "Tier5" to 499, "Tier15" to 1499, "Tier30" to 2999)
private val CURRENCIES = mapOf("USD" to Triple("$", "US", 1.0), "EUR" to Triple("€", "DE", 0.92),
    "JPY" to Triple("¥", "JP", 150.0), "CNY" to Triple("¥", "CN", 7.2))

private fun JsonObject.str(name: String): String? =
    get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

private fun JsonObject.firstOf(name: String): String? = get(name)?.let {
    when {
        it.isJsonArray -> it.asJsonArray.firstOrNull()?.takeIf { e -> !e.isJsonNull }?.asString
        it.isJsonNull -> null
        else -> it.asString
    }
}

fun registerPayRoutes(server: StubServer) {
    server.routes[PAY_PRICE_TIERS] = { call ->
        val currency = call.str("currency")
        val rate = CURRENCIES[currency]
        if (rate == null) StubServer.fail(-1, "currency not supported")
        else StubServer.ok(mapOf("tiers" to PRICE_TIERS.map { (id, cents) ->
            mapOf("tier_id" to id, "t_price" to listOf(mapOf("price" to Math.round(cents * rate.third).toString(),
                "symbol" to rate.first, "country" to rate.second, "currency" to currency)))
        }))
    }

    server.routes[PAY_CREATE_ORDER] = { call ->
        val who = call.json.getAsJsonObject("who")
        val order = call.json.getAsJsonObject("order")
        val account = who?.str("account")
        when {
            !LoginState.tokenValid(account, who?.str("token")) -> StubServer.fail(-100, "token invalid")
            order == null || order.str("goods_id").isNullOrEmpty() -> StubServer.fail(-1, "goods_id empty")
            else -> {
                val o = PayOrder(PayState.newOrderNo(), account!!, order!!.str("goods_id")!!, order.str("amount") ?: "0", order.str("currency") ?: "")
                PayState.orders[o.orderNo] = o
                StubServer.ok(mapOf("order_no" to o.orderNo, "currency" to o.currency, "amount" to o.amount,
                    "foreign_serial" to "", "encode_order" to ""))
            }
        }
    }

    server.routes[PAY_VERIFY] = { call ->
        val receipt = call.str("receipt")
        val order = PayState.orders[call.json.firstOf("order_no")]
        val txid = call.json.firstOf("txid")
        val product = runCatching { JSONObject(receipt!!) }.getOrNull()
        when {
            !LoginState.tokenValid(call.str("account_id"), call.str("game_token")) -> StubServer.fail(-100, "token invalid")
            order == null -> StubServer.fail(-1, "order not found")
            !PlayStoreStandIn.isGenuine(receipt, call.str("receipt_sign")) -> StubServer.fail(-1, "receipt invalid")
            product!!.optString("productId") != order.productId || product.optString("orderId") != txid ->
                StubServer.fail(-1, "receipt does not match the order")
            order.txid != null && order.txid != txid -> StubServer.fail(-1, "order already paid")
            else -> {
                order.state = "paid"
                order.txid = txid
                StubServer.ok(mapOf("txids" to listOf(txid)))
            }
        }
    }

    // A paid purchase whose order the client lost: an order is made for it (once per txid).
    server.routes[PAY_REISSUE] = { call ->
        val who = call.json.getAsJsonObject("who")
        val receipt = call.str("receipt")
        val txid = call.str("txid")
        when {
            who == null || !LoginState.tokenValid(who.str("account"), who.str("token")) -> StubServer.fail(-100, "token invalid")
            !PlayStoreStandIn.isGenuine(receipt, call.str("receipt_sign")) -> StubServer.fail(-1, "receipt invalid")
            else -> {
                val o = PayState.byTxid(txid) ?: PayOrder(PayState.newOrderNo(), who!!.str("account")!!,
                    call.str("goods_id") ?: "", call.str("amount") ?: "0", call.str("currency") ?: "").also {
                    it.state = "paid"; it.txid = txid; PayState.orders[it.orderNo] = it
                }
                StubServer.ok(mapOf("order_no" to o.orderNo, "txid" to o.txid))
            }
        }
    }
}
