/*
 * Stand-in server routes of the bind area: email and mobile codes, action tickets,
 * email / guest / third-party binding, new-device grant and guest deletion. Codes, tickets and
 * bindings live in this file's own state; a bind succeeds only with the code that was issued.
 * Logins from other devices that an account has not acknowledged are listed by otherDevicesList.
 * A login of an account with an email from a device it never entered the game from, after entering
 * from another, must grant that device with a code sent to the email (deviceGrantTicket).
 */
package server

import java.util.UUID
import kotlin.random.Random

object BindState {
    /** Code sent to each email or mobile, until it is used. */
    val codes = HashMap<String, String>()
    /** Action ticket -> (account id, action type). */
    val tickets = HashMap<String, Pair<String, String>>()
    /** Account id -> bound email. */
    val emails = HashMap<String, String>()
    /** Account id -> bound third parties (platform -> provider user). */
    val thirdParties = HashMap<String, MutableMap<String, String>>()
    /** Guest id -> account it was bound to. */
    val guestBinds = HashMap<String, String>()
    /** Device grant ticket -> (where its code went: email or mobile, account id). */
    val grants = HashMap<String, Pair<String, String>>()
    val deletedGuests = HashSet<String>()
    /** Account id -> logins from its other devices not yet acknowledged, with their ids. */
    val otherDevices = HashMap<String, MutableList<Pair<Long, Map<String, Any>>>>()
    private var nextDeviceId = 1L

    /** Account id -> devices it entered the game from. */
    val devices = HashMap<String, MutableSet<String>>()

    /** A login from a device new to the account lists its earlier devices as other devices. */
    fun loggedInFrom(uid: String, device: String?) {
        val known = devices.getOrPut(uid) { mutableSetOf() }
        if (!device.isNullOrEmpty() && known.add(device)) known.filter { it != device }.forEach { addOtherDevice(uid, it) }
    }

    fun addOtherDevice(uid: String, model: String) {
        otherDevices.getOrPut(uid) { mutableListOf() }.add(nextDeviceId++ to mapOf(
            "device_id" to "device-$nextDeviceId", "device_model" to model, "device_name" to model,
            "client" to 2, "created_at" to System.currentTimeMillis() / 1000))
    }

    /**
     * The ticket a login answer carries when the device must be granted, else null: the account has
     * an email and entered the game from other devices, never from this one.
     */
    fun deviceGrantTicket(a: StubAccount, device: String?): String? {
        val known = devices[a.uid].orEmpty()
        return if (a.email.isEmpty() || known.isEmpty() || device.isNullOrEmpty() || device in known) null
        else UUID.randomUUID().toString().also { tickets[it] = a.uid to "device_grant" }
    }

    fun newCode(key: String): String = "%06d".format(Random.nextInt(1_000_000)).also { codes[key] = it }

    /** Whether the request carries a passed risk check (x-risky "id=<check id>;..."; the login routes answer the check). */
    fun checked(call: Call): Boolean =
        !call.headers["x-risky"]?.substringAfter("id=", "")?.substringBefore(";").isNullOrEmpty()
}

const val BIND_EMAIL_CAPTCHA = "/account/api/emailCaptcha"
const val BIND_CREATE_TICKET = "/account/api/createTicket"
const val BIND_EMAIL = "/account/api/bindEmail"
const val BIND_GUEST = "/account/api/guestBind"
const val BIND_MOBILE_CAPTCHA = "/account/api/sendMobileCaptcha"
const val BIND_VERIFY_MOBILE = "/account/api/verifyMobileCaptcha"
const val BIND_THIRD_PARTY = "/account/api/bindThirdParty"
const val BIND_PRE_GRANT = "/device/api/preGrantByTicket"
const val BIND_GRANT = "/device/api/grant"
const val BIND_ACK_DEVICES = "/device/api/ackNewerDevices"
const val BIND_GUEST_DELETE = "/account/api/guestDelete"
const val BIND_OTHER_DEVICES = "/combo/otherDevicesList"

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/** Whether a game token belongs to the account; accounts are kept by the login routes. */
private fun bindTokenCheck(uid: String?, token: String?) = LoginState.tokenValid(uid, token)

fun registerBindRoutes(server: StubServer) {
    server.routes[BIND_EMAIL_CAPTCHA] = { call ->
        val email = call.str("email")
        when {
            !BindState.checked(call) -> StubServer.fail(-3101, "risk check required")
            email.isNullOrEmpty() -> StubServer.fail(-3, "email empty")
            !EMAIL.matches(email) -> StubServer.fail(-3, "invalid email")
            BindState.emails.containsValue(email) || LoginState.accounts.values.any { it.email == email } ->
                StubServer.fail(-3, "email already bound")
            else -> { BindState.newCode(email); StubServer.ok(emptyMap<String, Any>()) }
        }
    }

    server.routes[BIND_CREATE_TICKET] = { call ->
        val uid = call.str("account_id")
        if (!bindTokenCheck(uid, call.str("game_token"))) StubServer.fail(-100, "token invalid")
        else {
            val ticket = UUID.randomUUID().toString()
            BindState.tickets[ticket] = uid!! to (call.str("action_type") ?: "")
            StubServer.ok(mapOf("ticket" to ticket))
        }
    }

    server.routes[BIND_EMAIL] = { call ->
        val owner = BindState.tickets[call.str("action_ticket")]
        val email = call.str("email")
        when {
            owner == null -> StubServer.fail(-3202, "ticket invalid")
            email.isNullOrEmpty() || call.str("captcha").isNullOrEmpty() -> StubServer.fail(-3, "email or captcha empty")
            BindState.codes[email] != call.str("captcha") -> StubServer.fail(-3205, "captcha error")
            else -> {
                BindState.codes.remove(email)
                BindState.tickets.remove(call.str("action_ticket"))
                BindState.emails[owner.first] = email
                LoginState.byUid(owner.first)?.email = email
                StubServer.ok(emptyMap<String, Any>())
            }
        }
    }

    server.routes[BIND_GUEST] = { call ->
        val guest = call.str("guest_id")
        val aid = call.str("aid")
        when {
            guest.isNullOrEmpty() -> StubServer.fail(-3, "guest_id empty")
            !bindTokenCheck(aid, call.str("token")) -> StubServer.fail(-100, "token invalid")
            BindState.guestBinds.containsKey(guest) -> StubServer.fail(-3, "guest already bound")
            else -> { BindState.guestBinds[guest] = aid!!; StubServer.ok(emptyMap<String, Any>()) }
        }
    }

    server.routes[BIND_MOBILE_CAPTCHA] = { call ->
        val owner = BindState.tickets[call.str("action_ticket")]
        // Without a mobile in the request the code goes to the account's own mobile.
        val mobile = call.str("mobile") ?: call.str("safe_mobile") ?: LoginState.byUid(owner?.first)?.mobile
        when {
            !BindState.checked(call) -> StubServer.fail(-3101, "risk check required")
            owner == null -> StubServer.fail(-3202, "ticket invalid")
            mobile.isNullOrEmpty() -> StubServer.fail(-3, "mobile empty")
            else -> { BindState.newCode(mobile); StubServer.ok(emptyMap<String, Any>()) }
        }
    }

    // The code sent to the account's own mobile.
    server.routes[BIND_VERIFY_MOBILE] = { call ->
        val mobile = LoginState.byUid(BindState.tickets[call.str("action_ticket")]?.first)?.mobile
        when {
            mobile == null -> StubServer.fail(-3202, "ticket invalid")
            call.str("captcha").isNullOrEmpty() || BindState.codes[mobile] != call.str("captcha") -> StubServer.fail(-3205, "captcha error")
            else -> { BindState.codes.remove(mobile); StubServer.ok(emptyMap<String, Any>()) }
        }
    }

    server.routes[BIND_THIRD_PARTY] = { call ->
        val owner = BindState.tickets.remove(call.str("action_ticket"))
        when {
            owner == null -> StubServer.fail(-3202, "ticket invalid")
            call.str("access_token").isNullOrEmpty() -> StubServer.fail(-3, "access_token empty")
            else -> {
                // The provider token is "<provider user>:<fresh part>" (see thirdPartyLogin).
                BindState.thirdParties.getOrPut(owner.first) { mutableMapOf() }[call.str("thirdparty") ?: ""] =
                    call.str("access_token")!!.substringBefore(':')
                StubServer.ok(emptyMap<String, Any>())
            }
        }
    }

    // A login from a new device: the code goes to the account's email or mobile (the way asked).
    server.routes[BIND_PRE_GRANT] = { call ->
        val owner = BindState.tickets.remove(call.str("action_ticket"))
        val account = LoginState.byUid(owner?.first)
        when {
            !BindState.checked(call) -> StubServer.fail(-3101, "risk check required")
            owner == null || account == null -> StubServer.fail(-3202, "ticket invalid")
            else -> {
                val grantTicket = UUID.randomUUID().toString()
                val to = if (call.str("way") == "Way_BindMobile") account.mobile else account.email
                BindState.newCode(to)
                BindState.grants[grantTicket] = to to owner.first
                StubServer.ok(mapOf("ticket" to grantTicket))
            }
        }
    }

    server.routes[BIND_GRANT] = { call ->
        val grant = BindState.grants[call.str("ticket")]
        val account = LoginState.byUid(grant?.second)
        when {
            grant == null || account == null -> StubServer.fail(-3202, "ticket invalid")
            call.str("code").isNullOrEmpty() || BindState.codes[grant.first] != call.str("code") -> StubServer.fail(-3205, "captcha error")
            else -> {
                BindState.grants.remove(call.str("ticket"))
                BindState.codes.remove(grant.first)
                StubServer.ok(mapOf("game_token" to LoginState.newToken(account)))
            }
        }
    }

    server.routes[BIND_OTHER_DEVICES] = { call ->
        val uid = call.str("account_id")
        if (!bindTokenCheck(uid, call.str("game_token"))) StubServer.fail(-100, "token invalid")
        else {
            val list = BindState.otherDevices[uid].orEmpty()
            StubServer.ok(mapOf("devices" to list.map { it.second }, "latest_id" to (list.maxOfOrNull { it.first } ?: 0L)))
        }
    }

    // The player saw the list: devices up to latest_id are no longer listed.
    server.routes[BIND_ACK_DEVICES] = { call ->
        val latest = call.str("latest_id")?.toDoubleOrNull()?.toLong() ?: 0L
        if (!bindTokenCheck(call.str("account_id"), call.str("game_token"))) StubServer.fail(-100, "token invalid")
        else { BindState.otherDevices[call.str("account_id")]?.removeAll { it.first <= latest }; StubServer.ok(emptyMap<String, Any>()) }
    }

    server.routes[BIND_GUEST_DELETE] = { call ->
        val guest = call.str("guest_id") ?: call.str("uid")
        if (guest.isNullOrEmpty()) StubServer.fail(-3, "guest id empty")
        else { BindState.deletedGuests.add(guest); StubServer.ok(emptyMap<String, Any>()) }
    }
}
