package bindpay

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.bind.BindEmailActivity
import com.dalvivex.sdk.platform.module.bind.BindManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.module.web.WebActivity
import com.dalvivex.sdk.platform.module.realname.RealNameManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.torvinor.support.basewebview.js.JsBridge
import server.BindState
import server.LoginState
import server.StubServer
import testsupport.Game

/** Binding and account safety jobs, through the game's entry and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
class BindJobsTest {
    /**
     * Prefix of the page class names, which the "model" extra and Flow.openPage use.
     */
    private val pkg = "com.dalvivex.sdk.platform.module"

    @Before
    fun setUp() {
        Game.reset()
        // Runs before each test, after Game.reset.
        Flow.init()
    }

    /**
     * Parses the JSON that the "login_get_bind_state" invoke returns; a null reply fails the test
     * through !!.
     */
    private fun bindState() = JSONObject(Game.invokeReturn("login_get_bind_state")!!)

    /** Opens the email bind page the way the login flow does and asks for a code for this email. */
    private fun emailPage(email: String): BindEmailActivity {
        BindManager.instance.bindEmail()
        val page = Flow.openPage("$pkg.bind.BindEmailActivity").baseModel as BindEmailActivity
        // Asks for a code for this email, and the next line goes on only once the stub server has
        // issued it, so the test can read the code from BindState.codes.
        page.mPresenter.check(email)
        Flow.until { BindState.codes.containsKey(email) }
        return page
    }

    @Test
    fun bindsAnEmailWithTheIssuedCodeAndBindStateSaysBound() {
        val account = Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        // A fresh account starts with an empty bound email.
        assertEquals("", bindState().getString("email"))
        val email = "new${account.uid}@example.com"
        val page = emailPage(email)
        page.bindEmail(email, BindState.codes[email], null)
        Flow.until { BindState.emails[account.uid] == email }
        // The SDK's current account must pick up the email as well as the server.
        Flow.until { SdkConfig.getInstance().currentAccountEntity.email == email }
        assertEquals(email, bindState().getString("email"))
        assertEquals(email, LoginState.byUid(account.uid)!!.email)
    }

    @Test
    fun aWrongCodeOrAnEmptyFieldBindsNothing() {
        val account = Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        val email = "other${account.uid}@example.com"
        val page = emailPage(email)
        // Any code other than the issued one: "111111" when the issued code is "000000", and
        // "000000" otherwise.
        val wrong = if (BindState.codes[email] == "000000") "111111" else "000000"
        // Requests received so far; the checks below look only at requests that arrive after this
        // point.
        val before = Game.server().received.size
        page.bindEmail(email, wrong, null)
        Flow.until { Game.server().received.drop(before).any { it.path == "/account/api/bindEmail" } }
        // Exactly two new requests must arrive before the state is checked.
        Flow.until { Game.server().received.size == before + 2 }
        assertNull(BindState.emails[account.uid])
        // A wrong code must not use up the issued one.
        assertTrue("the code stays valid", BindState.codes.containsKey(email))
        // empty email or code: the page refuses before any request
        val sent = Game.server().received.size
        page.bindEmail("", BindState.codes[email], null)
        page.bindEmail(email, "", null)
        // A code of only three digits is also expected to be refused on the page.
        page.bindEmail(email, "123", null)
        // Gives any request that did go out time to reach the stub server before the count is
        // compared.
        Thread.sleep(200)
        assertEquals(sent, Game.server().received.size)
        assertEquals("", bindState().getString("email"))
    }

    @Test
    fun guestBindsToAnExistingAccountThroughTheBindJob() {
        val guest = Flow.signIn(AccountEntity.TYPE_GUEST)
        // Creates the account on the stub server that the guest will be bound to.
        val target = LoginState.add("bound${guest.uid}@example.com", "Passw0rd!")
        Game.invoke("login_bind", "{}", 20)
        val select = Flow.nextPage()!!
        // nextPage returns the Intent of the page that login_bind asked to open.
        assertEquals("$pkg.bind.BindSelectActivity", select.getStringExtra("model"))
        // the register page hands the new account's name and password back to this page
        select.putExtra("username", target.name).putExtra("password", "Passw0rd!")
        // The page is opened only after the extras are set, so it starts with the returned name
        // and password.
        Flow.open(select)
        Flow.until { BindState.guestBinds[guest.uid] == target.uid }
        val tips = Flow.openPage("$pkg.bind.BindSuccessTipsActivity")
        // After the bind the SDK's current account is the target account, not the guest.
        assertEquals(target.uid, SdkConfig.getInstance().currentAccountEntity.uid)
        Flow.clickText(tips, OSTools.getString("tips_ok"))
        // Reads the reply to the invoke made with the same number, 20, and expects ret 0; the
        // reply's text is the failure message.
        val answer = Flow.ret(Flow.answer(20))
        assertEquals(answer.toString(), 0, answer.getInt("ret"))
    }

    @Test
    fun guestBindsToAnAccountTypedOnTheExistingAccountPage() {
        val guest = Flow.signIn(AccountEntity.TYPE_GUEST)
        val target = LoginState.add("typed${guest.uid}@example.com", "Passw0rd!")
        Game.invoke("login_bind", "{}", 24)
        // Buttons are found by their text from the language table, so the test follows the active
        // language.
        Flow.clickText(Flow.openPage("$pkg.bind.BindSelectActivity"), OSTools.getString("existing_account"))
        val page = Flow.openPage("$pkg.bind.BindAccountActivity")
        // Collects the EditTexts depth first, in the order of the view tree.
        fun fields(v: android.view.View): List<android.widget.EditText> = when (v) {
            is android.widget.EditText -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { fields(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Takes the first two fields as name and password; fewer than two throws
        // IndexOutOfBoundsException.
        val (name, password) = fields(page.window.decorView)
        name.setText(target.name)
        password.setText("Passw0rd!")
        Flow.clickText(page, OSTools.getString("bind_confirm"))
        Flow.until { BindState.guestBinds[guest.uid] == target.uid }
    }

    @Test
    fun bindRefusesAnAccountThatIsNoGuest() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        Game.invoke("login_bind", "{}", 21)
        // A regular account gets no bind page at all.
        assertNull(Flow.nextPage())
    }

    /** open_user_center, and the page opened for it. */
    private fun userCenter(index: Int): SdkActivity {
        Game.invoke("login_open_user_center", "{}", index)
        // The invoke must ask for a WebActivity page, and that page is then opened and returned.
        val page = Flow.nextPage()!!
        assertEquals("$pkg.web.WebActivity", page.getStringExtra("model"))
        return Flow.open(page)
    }

    /** What the account page's script asks the SDK for, as a uniwebview:// link. */
    private fun pageAsks(page: SdkActivity, link: String) {
        val web = (page.baseModel as WebActivity).mWebView.webView
        // Hands the link to the page's WebViewClient as if the page had navigated to it, then runs
        // the work that was posted to the main looper.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun userCenterOpensTheAccountPageOfTheSignedInAccount() {
        val account = Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        val page = userCenter(22)
        // The default of 0 makes the check fail when the extra is missing.
        assertEquals(2, page.intent.getIntExtra("type", 0))
        val url = page.intent.getStringExtra("web_url")!!
        // The URL must point at the stub server and carry the signed-in uid.
        assertTrue(url, url.startsWith("http://127.0.0.1:${StubServer.PORT}/") && url.contains("uid=${account.uid}"))
        // the page's "switch account" signs the account out
        pageAsks(page, "uniwebview://switch_account")
        // The page's switch-account link leaves no current account.
        assertNull(SdkConfig.getInstance().currentAccountEntity)
    }

    /** A loading dialog of the SDK shows over the page. */
    private fun loading() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun accountPageScriptAsksTheSdkForAGoogleTokenThroughItsBridge() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        val page = userCenter(24)
        val web = (page.baseModel as WebActivity).mWebView.webView
        // The page's call; Google's sign-in screen answers the page that started it; what the page got.
        fun askGoogle(result: Int, data: Intent?): String {
            (shadowOf(web).getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge)
                .postMessage("""{"type":"thirdAuth","data":{"type":5},"callback":"onAuth"}""")
            // Runs the main-looper work started by the bridge message, after which the loading
            // dialog must be up.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(loading())
            // Walks the activities started for result until it finds the Google sign-in one;
            // first() throws if none was started.
            val signIn = generateSequence { shadowOf(page).nextStartedActivityForResult }
                .first { it.intent.action == "com.google.android.gms.auth.GOOGLE_SIGN_IN" }
            shadowOf(page).receiveResult(signIn.intent, result, data)
            // Goes on once the page's onAuth callback has been loaded and the loading dialog is
            // gone.
            Flow.until { shadowOf(web).lastLoadedUrl.startsWith("javascript:onAuth(") && !loading() }
            // Loads about:blank afterwards, so the next call cannot match the previous onAuth URL.
            return shadowOf(web).lastLoadedUrl.also { web.loadUrl("about:blank") }
        }
        // A cancelled sign-in answers auth false, and an OK result answers auth true.
        assertTrue(askGoogle(Activity.RESULT_CANCELED, null).contains("\"auth\":\"false\""))
        assertTrue(askGoogle(Activity.RESULT_OK, Intent()).contains("\"auth\":\"true\""))
    }

    @Test
    fun accountPageShowsLoadingWhileItsPageLoads() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        val page = userCenter(25)
        val web = (page.baseModel as WebActivity).mWebView.webView
        val client = shadowOf(web).webViewClient
        // A page start shows the loading dialog, and a finish hides it.
        client.onPageStarted(web, "http://127.0.0.1/next", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loading())
        client.onPageFinished(web, "http://127.0.0.1/next")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading())
        client.onPageStarted(web, "http://127.0.0.1/gone", null)
        @Suppress("DEPRECATION")
        client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1/gone")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading())
    }

    @Test
    fun unregisteringAGuestFromTheAccountPageDeletesItOnTheServer() {
        val guest = Flow.signIn(AccountEntity.TYPE_GUEST)
        val page = userCenter(23)
        pageAsks(page, "uniwebview://account_delete")
        // Deleting the guest must reach the server and also sign the account out.
        Flow.until { guest.uid in BindState.deletedGuests }
        Flow.until { SdkConfig.getInstance().currentAccountEntity == null }
        assertEquals("", bindState().getString("email"))
    }

    @Test
    fun realNamePageMarksTheAccountVerified() {
        Flow.signIn(AccountEntity.TYPE_ACCOUNT)
        RealNameManager.instance.open()
        val page = Flow.openPage("$pkg.web.WebActivity")
        // The real-name page is a WebActivity of type 7.
        assertEquals(7, page.intent.getIntExtra("type", 0))
        assertFalse(SdkConfig.getInstance().currentAccountEntity.isRealName)
        // The success link marks the current account as verified and closes the page.
        pageAsks(page, "uniwebview://authenticationSuc")
        assertTrue(SdkConfig.getInstance().currentAccountEntity.isRealName)
        assertTrue(page.isFinishing)
    }
}
