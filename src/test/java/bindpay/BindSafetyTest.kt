/*
 * Drives the SDK's login-safety and bind pages end to end under Robolectric. Each test has the
 * game call an entry through Game.invoke, opens the pages the SDK starts with Flow.openPage, and
 * types into or clicks their views. It then checks the game's answer and what the test server
 * recorded in LoginState and BindState. setUp gives every test an initialised SDK with no
 * remembered account. The answer index passed to each step is how the test later picks out the
 * game's reply to that step.
 */
package bindpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.bind.BindEmailActivity
import com.dalvivex.sdk.platform.module.bind.view.VerifyPhoneLayout
import com.dalvivex.sdk.platform.module.login.view.AccountLoginLayout
import com.dalvivex.sdk.platform.module.other.view.DeviceGrantView
import com.dalvivex.sdk.platform.module.other.view.LoginSuccessTipsLayout
import com.dalvivex.sdk.platform.module.web.WebActivity
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.framework.base.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.BIND_OTHER_DEVICES
import server.BindState
import server.LoginState
import server.StubAccount
import server.StubServer
import testsupport.Game

/** Account safety around login (new-device grant, other-device remind, success tips), third-party bind, verify phone. */
@RunWith(RobolectricTestRunner::class)
class BindSafetyTest {
    /**
     * Prefix of the SDK's page models. Pages are matched by the "model" extra of their start
     * intent, so a string such as "$pkg.login.AccountLoginActivity" must equal that extra exactly.
     */
    private val pkg = "com.dalvivex.sdk.platform.module"
    /**
     * Counter used by account(). Together with the nanosecond clock it keeps each account name
     * unique, e.g. safe1-<nanos>, then safe2-<nanos>.
     */
    private var n = 0

    /**
     * The order matters. Game.reset comes first. Stored accounts are then removed so the SDK finds
     * no earlier login. Only then does Flow.init run the game's init, which bind and pay need.
     */
    @Before
    fun setUp() {
        Game.reset()
        forgetStoredAccounts()
        Flow.init()
    }

    /**
     * Depth-first search starting at v itself, then its children in order. It returns the first
     * view of the given type, or null when nothing below v matches.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    /**
     * Reified shorthand so callers can write find<AccountLoginLayout>(root) instead of passing the
     * class.
     */
    private inline fun <reified T : View> find(v: View): T? = find(v, T::class.java)

    /** The device keeps no account from an earlier login. */
    private fun forgetStoredAccounts() {
        val dao = AccountEntityDaoImpl()
        // Deletes the first stored account by uid until none is left. The break inside the elvis
        // ends the loop once getFirstAccountEntity returns null, so an empty table costs a single
        // lookup.
        while (true) dao.deleteByUid((dao.getFirstAccountEntity() ?: break).uid)
    }

    /**
     * Counts requests to this path among those received after position from. Callers snapshot
     * received.size before an action, so the count covers only what that action sent.
     */
    private fun sent(from: Int, path: String) = Game.server().received.drop(from).count { it.path == path }

    /** login_login with a name and password typed into the login screen. */
    private fun logIn(name: String, index: Int) {
        // The login call comes first so the SDK opens its account login page. index is the slot
        // under which the game later receives this login's answer.
        Game.invoke("login_login", "{}", index)
        val screen = Flow.openPage("$pkg.login.AccountLoginActivity")
        // The !! fails the test at once if the page holds no AccountLoginLayout.
        val layout = find<AccountLoginLayout>(screen.window.decorView)!!
        layout.mIlAccount.etInput.setText(name)
        layout.mIlPassword.etInput.setText("Passw0rd!")
        // Clicks the enter button found by its id. It then idles the main looper so the work the
        // click posted runs before the caller goes on.
        screen.findViewById<View>(AccountLoginLayout.ID_ENTER_GANME)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user agreement a new player accepts before the login reaches the game. */
    private fun acceptAgreement(index: Int) {
        var layout: OverseaProtocolLayout? = null
        // Wall-clock deadline of 10 seconds for the polling loop below.
        val end = System.currentTimeMillis() + 10_000
        // The loop stops when an agreement dialog shows or when the game already has an answer for
        // index. The second case means the login finished without asking, and the method then
        // returns without clicking anything.
        while (layout == null && Game.answers(index).isEmpty()) {
            if (System.currentTimeMillis() > end) fail("no agreement; game got ${Game.messages}; server got ${Game.server().received.map { it.path }}")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // Only the latest dialog counts, and only while it is showing. Its decor view is
            // searched for an OverseaProtocolLayout.
            layout = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { find(it) }
        }
        if (layout == null) return
        // Both checkboxes are private fields, so they are read by reflection. Each one is clicked
        // only when it exists and is not yet selected, so a box that is already ticked is not
        // toggled off.
        for (box in listOf("userAgreementCheckBox", "userPrivacyCheckBox")) {
            val view = OverseaProtocolLayout::class.java.getDeclaredField(box).apply { isAccessible = true }.get(layout) as View?
            if (view != null && !view.isSelected) view.performClick()
        }
        // Depth-first search for the first TextView whose trimmed text is exactly Accept.
        fun accept(v: View): View? = if (v is TextView && v.text.toString().trim() == "Accept") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { accept(g.getChildAt(it)) } }
        // layout!! holds here because the loop only ends with a null layout when an answer exists,
        // and that case returned above.
        accept(layout!!)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Adds a new account on the server side. It gets a unique name and the same password that
     * logIn types.
     */
    private fun account(email: String = ""): StubAccount = LoginState.add("safe${++n}-${System.nanoTime()}", "Passw0rd!", email = email)

    /** The account enters the game from this device, then logs in from another: the device grant page opens. */
    private fun grantPage(a: StubAccount, index: Int): Pair<SdkActivity, DeviceGrantView> {
        // The first login uses index + 100, e.g. 130 for index 30. Its answer therefore never
        // mixes with the grant login's answer under index 30.
        logIn(a.name, index + 100)
        acceptAgreement(index + 100)
        Flow.answer(index + 100)
        // the other device: its own id, no stored account
        Game.invoke("login_logout_without_confirm", "{}", -1)
        Game.invoke("all_set_device_id", "other-device-$index")
        forgetStoredAccounts()
        logIn(a.name, index)
        // The grant page is returned together with its DeviceGrantView so tests can reach the code
        // input and the icons.
        val page = Flow.openPage("$pkg.other.DeviceGrantActivity")
        return page to find<DeviceGrantView>(page.window.decorView)!!
    }

    @Test
    fun aLoginFromANewDeviceNeedsTheMailedCodeAndThenReachesTheGameWithTips() {
        // Giving the account an email makes the page offer the mail way, which the
        // device_grant_way extra confirms.
        val a = account(email = "grant${System.nanoTime()}@example.com")
        val (page, view) = grantPage(a, 30)
        assertEquals("Way_Email", page.intent.getStringExtra("device_grant_way"))
        val input = view.sendCaptchaInput!!
        // "next" before any code was sent, and with an empty or short code: no grant request
        val from = Game.server().received.size
        Flow.clickText(page, OSTools.getString("next"))
        // Next is clicked before any code exists. Then tvCode asks the server to mail a code.
        input.tvCode.performClick()
        // the server mailed the code, and the page got its ticket (it says so in a toast)
        Flow.until { BindState.grants.values.any { it.second == a.uid } &&
            com.landaren.combo.plugin.ui.ReplaceableUIManager.getInterfaceEvent("Common.Toast")
                .findElementById("Common.Toast.Notice")?.text == OSTools.getString("captcha_success") }
        val code = BindState.codes[a.email]!!
        // An empty code and then a three-digit code are both stopped before any request. The zero
        // grant requests asserted below prove this.
        input.setText("")
        Flow.clickText(page, OSTools.getString("next"))
        input.setText("123")
        Flow.clickText(page, OSTools.getString("next"))
        assertEquals(0, sent(from, "/device/api/grant"))
        // a wrong code is refused by the server: still no login
        input.setText(if (code == "000000") "111111" else "000000")
        Flow.clickText(page, OSTools.getString("next"))
        // Exactly one grant request is awaited. The 200 ms sleep then gives a refused answer time
        // to arrive before checking that the game got nothing under 30.
        Flow.until { sent(from, "/device/api/grant") == 1 }
        Thread.sleep(200)
        assertTrue(Game.answers(30).isEmpty())
        // the mailed code grants the device and the login goes on to the game
        input.setText(code)
        Flow.clickText(page, OSTools.getString("next"))
        // The granted login goes on to the agreement and then to the game's answer under 30.
        acceptAgreement(30)
        val answer = Flow.ret(Flow.answer(30))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
        assertEquals(a.uid, answer.getJSONObject("data").getString("uid"))
        // The SDK's current token must be one of the tokens issued for this account.
        assertTrue(a.tokens.contains(SdkConfig.getInstance().currentAccountEntity.token))
        // the login success tip slides in over the game
        val wm = SDKConfig.getInstance().activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val views = Shadow.extract<ShadowWindowManagerImpl>(wm).views
        assertNotNull(views.firstNotNullOfOrNull { find<LoginSuccessTipsLayout>(it) })
    }

    @Test
    fun theDeviceGrantHelpIconTakesTheCloseButtonsPlaceAndOpensTheHelpPage() {
        val (_, view) = grantPage(account(email = "help${System.nanoTime()}@example.com"), 36)
        // With the help icon in place, the grant view has no close button.
        assertNull(view.closeButton)
        view.rightIcon!!.performClick()
        // The help icon starts a WebActivity page whose web_url is the grant help url.
        val help = Flow.nextPage()!!
        assertEquals("$pkg.web.WebActivity", help.getStringExtra("model"))
        assertEquals(MDKOverSeaDomain.getGrantHelpUrl(), help.getStringExtra("web_url"))
        // the back key on the help page opens the grant page again, once
        Flow.open(help).onBackPressed()
        assertEquals("$pkg.other.DeviceGrantActivity", Flow.nextPage()?.getStringExtra("model"))
        assertNull(Flow.nextPage())
    }

    @Test
    fun otherDevicesAreShownAfterLoginUntilThePlayerAcknowledgesThem() {
        val a = account()
        // An other-device record for this uid makes the login show the remind page.
        BindState.addOtherDevice(a.uid, "Pixel 9")
        logIn(a.name, 31)
        val page = Flow.openPage("$pkg.other.DeviceRemindActivity")
        // The SDK records that the remind was shown.
        assertTrue(SdkConfig.getInstance().deviceRemindShown)
        Flow.clickText(page, OSTools.getString("other_device_know"))
        // Acknowledging clears this account's other-device list on the server.
        Flow.until { BindState.otherDevices[a.uid].isNullOrEmpty() }
        acceptAgreement(31)
        assertEquals(0, Flow.ret(Flow.answer(31)).getInt("ret"))
    }

    @Test
    fun fromTheDeviceRemindThePlayerBindsAnEmailAndTheLoginGoesOn() {
        val a = account()
        BindState.addOtherDevice(a.uid, "Pixel 9")
        logIn(a.name, 35)
        // The remind page's bind button opens the email bind page with bind_email_source 1.
        Flow.clickText(Flow.openPage("$pkg.other.DeviceRemindActivity"), OSTools.getString("bind_email_oversea"))
        val page = Flow.openPage("$pkg.bind.BindEmailActivity")
        assertEquals(1, page.intent.getIntExtra("bind_email_source", 0))
        val email = "remind${a.uid}@example.com"
        val bind = page.baseModel as BindEmailActivity
        // check asks the server to mail a code to this email. The test reads the code from
        // BindState instead of typing it.
        bind.mPresenter.check(email)
        Flow.until { BindState.codes.containsKey(email) }
        // bindEmail is called directly with the mailed code. The third argument is the ticket,
        // which is null here and set in the phone-verify test.
        bind.bindEmail(email, BindState.codes[email], null)
        acceptAgreement(35)
        assertEquals(0, Flow.ret(Flow.answer(35)).getInt("ret"))
        assertEquals(email, BindState.emails[a.uid])
    }

    @Test
    fun withNoOtherDevicesTheLoginGoesOnWithoutRemind() {
        val a = account()
        // Snapshot so the later count covers only this login's requests.
        val from = Game.server().received.size
        logIn(a.name, 32)
        // the server's config asks a player with no email to link one: the player skips it
        Flow.clickText(Flow.openPage("$pkg.bind.BindEmailActivity"), "\u00D7")
        acceptAgreement(32)
        assertEquals(0, Flow.ret(Flow.answer(32)).getInt("ret"))
        // Exactly one other-devices list request is sent, and with an empty list the remind is
        // never shown.
        assertEquals(1, sent(from, "/combo/otherDevicesList"))
        assertFalse(SdkConfig.getInstance().deviceRemindShown)

        // a list answer without data lets the login go on too
        Game.invoke("login_logout_without_confirm", "{}", -1)
        forgetStoredAccounts()
        // The other-devices route is swapped for an ok answer with null data. The finally block
        // restores it, so later tests see the original route even when an assertion here fails.
        val route = Game.server().routes.getValue(BIND_OTHER_DEVICES)
        Game.server().routes[BIND_OTHER_DEVICES] = { StubServer.ok(null) }
        try {
            // A second fresh account, whose login must still reach the game.
            logIn(account().name, 33)
            Flow.clickText(Flow.openPage("$pkg.bind.BindEmailActivity"), "\u00D7")
            acceptAgreement(33)
            assertEquals(0, Flow.ret(Flow.answer(33)).getInt("ret"))
        } finally {
            Game.server().routes[BIND_OTHER_DEVICES] = route
        }
    }

    @Test
    fun userCenterBindsGoogleAfterItsSignInAndFacebook() {
        // Signs in directly as an account, without the login screen, then opens the user center
        // web page.
        val a = Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        Game.invoke("login_open_user_center", "{}", 33)
        val page = Flow.openPage("$pkg.web.WebActivity")
        val web = (page.baseModel as WebActivity).mWebView.webView
        // The web page's bind request arrives as a uniwebview url through the WebView client, as
        // the page would send it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://bindGoogle")
        shadowOf(Looper.getMainLooper()).idle()
        // bindGoogle starts a sign-in activity for result, and the test plays that result back.
        val signIn = shadowOf(page).nextStartedActivityForResult!!
        // a cancelled sign-in binds nothing
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(BindState.thirdParties[a.uid].isNullOrEmpty())
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://bindGoogle")
        shadowOf(Looper.getMainLooper()).idle()
        // A second bind request starts a new sign-in. An OK result with an empty intent then binds
        // gl.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult!!.intent, Activity.RESULT_OK, Intent())
        Flow.until { BindState.thirdParties[a.uid]?.contains("gl") == true }
        // Facebook signs in at once
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://bindFacebook")
        Flow.until { BindState.thirdParties[a.uid]?.contains("fb") == true }
    }

    @Test
    fun anAccountWithAMobileVerifiesItBeforeBindingAnEmail() {
        // the server's config asks a player with no email to link one at login
        val a = LoginState.byName(LoginState.DEMO_NAME_MOBILE)!!
        // This account has a mobile and no email, so the login opens the verify phone page before
        // any email page.
        logIn(a.name, 37)
        val page = Flow.openPage("$pkg.bind.VerifyPhoneActivity")
        val layout = find<VerifyPhoneLayout>(page.window.decorView)!!
        val input = layout.sendCaptchaInput!!
        input.tvCode.performClick()
        Flow.until { BindState.codes.containsKey(a.mobile) }
        // The ticket the server issued for this uid when it sent the code. The email page must
        // carry it.
        val ticket = BindState.tickets.entries.first { it.value.first == a.uid }.key
        val code = BindState.codes[a.mobile]!!
        val from = Game.server().received.size
        // A wrong code is sent once and refused. The mobile's code stays in BindState, so the
        // right code still works afterwards.
        input.setText(if (code == "000000") "111111" else "000000")
        Flow.clickText(page, OSTools.getString("next"))
        Flow.until { sent(from, "/account/api/verifyMobileCaptcha") == 1 }
        Thread.sleep(200)
        assertTrue(BindState.codes.containsKey(a.mobile))
        input.setText(code)
        Flow.clickText(page, OSTools.getString("next"))
        val emailPage = Flow.openPage("$pkg.bind.BindEmailActivity")
        // The verified ticket travels to the email bind page as the ticket extra.
        assertEquals(ticket, emailPage.intent.getStringExtra("ticket"))
        // the email is then bound under the verified phone's ticket
        val email = "phone${a.uid}@example.com"
        val bind = emailPage.baseModel as BindEmailActivity
        bind.mPresenter.check(email)
        Flow.until { BindState.codes.containsKey(email) }
        // With the ticket passed, the email is bound under the verified phone.
        bind.bindEmail(email, BindState.codes[email], ticket)
        acceptAgreement(37)
        assertEquals(0, Flow.ret(Flow.answer(37)).getInt("ret"))
        assertEquals(email, BindState.emails[a.uid])
    }

    @Test
    fun aGuestRegistersOnTheWebPageAndIsBoundToTheNewAccount() {
        val guest = Flow.signIn(AccountEntity.TYPE_GUEST)
        // For a guest, login_bind opens the bind select page.
        Game.invoke("login_bind", "{}", 34)
        val select = Flow.openPage("$pkg.bind.BindSelectActivity")
        Flow.clickText(select, OSTools.getString("register_new_account"))
        val page = Flow.openPage("$pkg.web.WebActivity")
        assertEquals("bind", page.intent.getStringExtra("register_source"))
        // The register page is served by the local test server.
        assertTrue(page.intent.getStringExtra("web_url")!!.startsWith("http://127.0.0.1:"))
        // the register page made the account and hands its name and password back
        val made = LoginState.add("made${guest.uid}@example.com", "Passw0rd!")
        val web = (page.baseModel as WebActivity).mWebView.webView
        // The page hands the name and password back through a uniwebview register url, and the SDK
        // then finishes the web page.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://register?username=${made.name}&password=Passw0rd!")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        // The bind select page opens again, and the wait ends once the guest is bound to the new
        // account's uid.
        Flow.openPage("$pkg.bind.BindSelectActivity")
        Flow.until { BindState.guestBinds[guest.uid] == made.uid }
    }
}
