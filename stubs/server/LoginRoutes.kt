/*
 * Stand-in server routes of the login area (see StubServer): the SDK's own accounts (password,
 * guest and third-party login, token check, account info, the risk check's captcha) and the combo
 * login verify and before-enter check, answered from the in-memory accounts, tokens and devices
 * kept here.
 */
package server

import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/** One SDK account as this server keeps it. */
class StubAccount(
    val uid: String,
    val name: String,
    var password: String?,
    var email: String = "",
    val mobile: String = "",
    val guest: Boolean = false,
    val device: String = "",
    val thirdParty: String = "",
    var reactivateRequired: Boolean = false
) {
    /** Game tokens handed out at login; a token check passes only for one of these. */
    val tokens = mutableSetOf<String>()

    /** The step the role must pass before entering the game (/combo/beforeVerify): anti_indulgence, real_name, guardian, or none (""). */
    var enterStep = ""
}

/** The accounts and tokens of the login routes; tests may add accounts or read them. */
object LoginState {
    /** The account a new user can log in with (see README). */
    const val DEMO_NAME = "player@example.com"
    const val DEMO_PASSWORD = "Passw0rd!"
    /** A username account with no email or mobile bound yet. */
    const val DEMO_NAME_NO_EMAIL = "player2"
    /** Accounts whose role must pass a step before entering the game, by account name (see /combo/beforeVerify). */
    val DEMO_ENTER_STEPS = mapOf("player-limit" to "anti_indulgence", "player-realname" to "real_name", "player-guardian" to "guardian")
    /** A deactivated account (email bound): its login asks to reactivate it. */
    const val DEMO_NAME_DEACTIVATED = "player3"
    /** An account with a mobile and no email. */
    const val DEMO_NAME_MOBILE = "player4"
    const val DEMO_MOBILE = "5550100"

    private val nextUid = AtomicLong(100000001)
    val accounts = LinkedHashMap<String, StubAccount>()

    /** Combo tokens by open id (the uid), given by the combo login verify. */
    val comboTokens = LinkedHashMap<String, MutableSet<String>>()

    /** Device -> the captcha challenge its next login must bring back solved ("" until its risk check gives one). */
    val captchas = HashMap<String, String>()

    init {
        reset()
    }

    @JvmStatic
    @Synchronized
    fun reset() {
        accounts.clear()
        comboTokens.clear()
        BindState.devices.clear()
        captchas.clear()
        add(DEMO_NAME, DEMO_PASSWORD, email = DEMO_NAME)
        add(DEMO_NAME_NO_EMAIL, DEMO_PASSWORD)
        for ((name, step) in DEMO_ENTER_STEPS) add(name, DEMO_PASSWORD).enterStep = step
        add(DEMO_NAME_DEACTIVATED, DEMO_PASSWORD, email = "player3@example.com").reactivateRequired = true
        add(DEMO_NAME_MOBILE, DEMO_PASSWORD, mobile = DEMO_MOBILE)
    }

    @JvmStatic
    @Synchronized
    fun add(name: String, password: String?, email: String = "", guest: Boolean = false, device: String = "", thirdParty: String = "", mobile: String = ""): StubAccount =
        StubAccount(nextUid.getAndIncrement().toString(), name, password, email, mobile, guest = guest, device = device, thirdParty = thirdParty)
            .also { accounts[it.uid] = it }

    fun byName(name: String?): StubAccount? = accounts.values.firstOrNull { !it.guest && it.thirdParty.isEmpty() && it.name == name }

    fun byUid(uid: String?): StubAccount? = accounts[uid]

    fun newToken(account: StubAccount): String = UUID.randomUUID().toString().replace("-", "").also { account.tokens.add(it) }

    fun tokenValid(uid: String?, token: String?): Boolean = token != null && byUid(uid)?.tokens?.contains(token) == true

    /**
     * Whether a login from the device may go on: no captcha is asked of it, or x-risky
     * ("id=..;c=..;s=..;v=..") brings its challenge solved, as the captcha service solves it.
     * A solved challenge is used up.
     */
    fun captchaPassed(device: String, risky: String?): Boolean {
        val challenge = captchas[device] ?: return true
        val r = risky.orEmpty().split(';').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val solved = challenge.isNotEmpty() && r["c"] == challenge && r["s"] == "seccode-$challenge" && r["v"] == "validate-$challenge"
        if (solved) captchas.remove(device)
        return solved
    }

    /** A refused login: the device's next risk check asks for a captcha. */
    fun refused(device: String): Map<String, Any?> {
        captchas[device] = ""
        return StubServer.fail(-101, "account or password error")
    }
}

/** The account as the SDK's account entity reads it. */
private fun accountJson(a: StubAccount, token: String): Map<String, Any?> = mapOf(
    "uid" to a.uid,
    "name" to if (a.guest) "" else a.name,
    "email" to a.email,
    "mobile" to a.mobile,
    "is_email_verify" to if (a.email.isEmpty()) "0" else "1",
    "realname" to "",
    "identity_card" to "",
    "token" to token,
    "safe_mobile" to "",
    "facebook_name" to if (a.thirdParty == "fb") a.name else "",
    "google_name" to if (a.thirdParty == "gl") a.name else "",
    "twitter_name" to if (a.thirdParty == "tw") a.name else "",
    "game_center_name" to "",
    "apple_name" to "",
    "sony_name" to "",
    "tap_name" to "",
    "country" to "US",
    "reactivate_ticket" to if (a.reactivateRequired) "ticket-" + a.uid else "",
    "area_code" to "",
    "device_grant_ticket" to ""
)

/** An account login answer (password, third-party, reactivate, token check) to a request from the device c names. */
private fun loginAnswer(a: StubAccount, c: Call): Map<String, Any?> {
    val token = LoginState.newToken(a)
    val grant = BindState.deviceGrantTicket(a, c.headers["x-rpc-device_id"])
    return StubServer.ok(
        mapOf(
            "account" to accountJson(a, token) + ("device_grant_ticket" to (grant ?: "")),
            "device_grant_required" to (grant != null),
            "safe_moblie_required" to false,
            "realperson_required" to false,
            "realname_operation" to "None",
            "reactivate_required" to a.reactivateRequired
        )
    )
}

/** The Twitter user signed in on this device (the Twitter page's one user). */
private val TWITTER_USER = "tw-" + UUID.randomUUID().toString().take(8)

fun registerLoginRoutes(server: StubServer) {
    val r = server.routes

    // The SDK's init config (InitManager): guest and the three sign-ins are offered.
    r["/combo/loadConfig"] = { c ->
        StubServer.ok(
            mapOf(
                "id" to 1,
                "game_key" to (c.str("game_key") ?: ""),
                "client" to (c.str("client") ?: ""),
                "identity" to "I_IDENTITY",
                "guest" to true,
                "scene" to "S_NORMAL",
                "disable_regist" to false,
                "thirdparty" to listOf("gl", "fb", "tw"),
                "ignore_versions" to "",
                "thirdparty_ignore" to emptyMap<String, Any>(),
                "thirdparty_login_configs" to emptyMap<String, Any>(),
                "disable_mmt" to true
            )
        )
    }

    // Risk check (before a password login or a bind step): a device whose last login was refused
    // gets a captcha challenge; any other device is asked for none.
    r["/account/risky/api/check"] = { c ->
        val id = UUID.randomUUID().toString()
        val device = c.headers["x-rpc-device_id"].orEmpty()
        if (device !in LoginState.captchas) StubServer.ok(mapOf("id" to id, "action" to "ACTION_NONE", "geetest" to null))
        else {
            val challenge = UUID.randomUUID().toString().replace("-", "")
            LoginState.captchas[device] = challenge
            StubServer.ok(mapOf("id" to id, "action" to "ACTION_GEETEST",
                "geetest" to mapOf("success" to 1, "gt" to "stand-in", "challenge" to challenge, "new_captcha" to 1)))
        }
    }

    // Password login. The SDK sends the password RSA-encrypted (is_crypto) with a key this server
    // has no private half of, so only a plain password can be compared; the account name always is.
    // A login refused on a device makes its next login pass a captcha first: it is accepted only
    // with the solved challenge of the device's risk check (LoginState.captchaPassed).
    r["/account/api/login"] = { c ->
        val a = LoginState.byName(c.str("account"))
        val crypto = c.str("is_crypto") == "true"
        val device = c.headers["x-rpc-device_id"].orEmpty()
        when {
            !LoginState.captchaPassed(device, c.headers["x-risky"]) -> StubServer.fail(-3101, "captcha required")
            a == null || !crypto && c.str("password") != a.password -> LoginState.refused(device)
            else -> loginAnswer(a, c)
        }
    }

    // Guest login: one guest account per device, made on its first login and again after it was deleted.
    r["/account/api/guestLogin"] = { c ->
        val device = c.str("device") ?: ""
        if (device.isEmpty()) StubServer.fail(-102, "device missing")
        else {
            val a = LoginState.accounts.values.firstOrNull { it.guest && it.device == device && it.uid !in BindState.deletedGuests }
                ?: LoginState.add("guest-$device", null, guest = true, device = device)
            StubServer.ok(mapOf("uid" to a.uid, "token" to LoginState.newToken(a), "country" to "US"))
        }
    }

    // Third-party login: the provider token ("<provider user>:<fresh part>") names the provider
    // user; the account linked to that user comes first, else the user's own account (made on first use).
    r["/account/api/thirdPartyLogin"] = { c ->
        val platform = c.str("thirdparty") ?: ""
        val token = c.str("access_token") ?: ""
        if (platform !in setOf("gl", "fb", "tw") || token.isEmpty()) StubServer.fail(-103, "third party token invalid")
        else {
            val user = token.substringBefore(':')
            val linked = BindState.thirdParties.entries.firstOrNull { it.value[platform] == user }?.key
            val a = LoginState.byUid(linked)
                ?: LoginState.accounts.values.firstOrNull { it.thirdParty == platform && it.name == user }
                ?: LoginState.add(user, null, thirdParty = platform)
            loginAnswer(a, c)
        }
    }

    // Twitter sign-in page (settings "twitterLogin"): stands for Twitter's own authorisation of the
    // one Twitter user of this device and ends in the SDK's link carrying a new provider token for
    // that user, as the web view's client reads it.
    r["/combo/twitterLogin"] = { _ ->
        val link = "uniwebview://sdkThirdLogin?accessToken=$TWITTER_USER:" + UUID.randomUUID()
        fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(
            fi.iki.elonen.NanoHTTPD.Response.Status.OK, "text/html",
            "<html><body><a href='$link'>Twitter</a><script>location.href='$link'</script></body></html>"
        )
    }

    // Reactivation of an account whose login asked for it: the ticket names the account.
    r["/account/api/reactivateAccount"] = { c ->
        val a = LoginState.byUid(c.str("action_ticket")?.removePrefix("ticket-"))
        if (a == null || !a.reactivateRequired) StubServer.fail(-104, "ticket invalid")
        else {
            a.reactivateRequired = false
            loginAnswer(a, c)
        }
    }

    // Token check of a stored account (auto login, and the account info of get_bind_state): a
    // known uid/token pair gets the account back with a fresh token, anything else -210.
    val tokenCheck: (Call) -> Any? = { c ->
        val a = LoginState.byUid(c.str("uid"))
        if (a == null || !LoginState.tokenValid(c.str("uid"), c.str("token"))) StubServer.fail(-210, "token invalid")
        else loginAnswer(a, c)
    }
    r["/account/api/verify"] = tokenCheck
    r["/combo/tokenVerify"] = tokenCheck

    // Combo login verify of a channel login: the channel uid/token must be known here; the answer
    // carries the combo open id and token the game receives.
    r["/combo/comboLogin"] = { c ->
        val data = runCatching { JsonParser.parseString(c.str("data") ?: "").asJsonObject }.getOrNull()
        val uid = data?.get("uid")?.asString
        val token = data?.get("token")?.asString
        val a = LoginState.byUid(uid)
        if (a == null || !LoginState.tokenValid(uid, token)) StubServer.fail(-101, "account verify failed")
        else {
            val comboToken = UUID.randomUUID().toString().replace("-", "")
            BindState.loggedInFrom(a.uid, c.headers["x-rpc-device_id"])
            LoginState.comboTokens.getOrPut(a.uid) { mutableSetOf() }.add(comboToken)
            StubServer.ok(
                mapOf(
                    "combo_id" to a.uid,
                    "open_id" to a.uid,
                    "combo_token" to comboToken,
                    "data" to "{\"guest\":${a.guest}}",
                    "heartbeat" to false,
                    "account_type" to 1
                )
            )
        }
    }

    // Check before the role enters the game: only a logged-in combo session may enter, and an
    // account with a step to pass first (its enterStep, see LoginState.DEMO_ENTER_STEPS) is sent
    // to it; anti-indulgence comes with the server's message.
    r["/combo/beforeVerify"] = { c ->
        val openId = c.str("open_id")
        val step = LoginState.byUid(openId)?.enterStep.orEmpty().ifEmpty { "none" }
        val msg = if (step == "anti_indulgence") "Your play time for today is over. Come back tomorrow." else ""
        if (LoginState.comboTokens[openId]?.contains(c.str("combo_token")) == true) StubServer.ok(mapOf("action" to step, "msg" to msg))
        else StubServer.fail(-106, "not logged in")
    }

    // Notice red point of the role that entered: shown while it has unread notices.
    r["/combo/getRedPoint"] = { c -> StubServer.ok(mapOf("display" to NoticeState.unread(c.str("uid").orEmpty()).isNotEmpty())) }
}
