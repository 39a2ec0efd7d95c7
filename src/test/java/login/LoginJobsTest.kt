/*
 * Runs the login module's jobs the way the game does: Game.invoke with a path, JSON params and an
 * answer index, against a server that lives for the whole run. Each test checks the game's answer,
 * the requests the server saw and the SDK's stored state. setUp clears the game's answers, the
 * server's login state and the stored accounts, then records how many requests the server already
 * holds, so sent and requests see only this test's. Most tests call initSdk, start login_login,
 * drive the screens the SDK starts with nextScreen, find and option, accept the agreement, then
 * wait for the answer under the same index.
 */
package login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.view.AccountLoginLayout
import com.dalvivex.sdk.platform.module.login.view.AutoLoginNoticeNewLayout
import com.dalvivex.sdk.platform.module.login.view.MoreLoginLayout
import com.dalvivex.sdk.platform.module.login.view.SelectLayout
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LoginState
import testsupport.Game

/** The jobs of the "login" module, as the game calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * Runs before each test. The resets come before the mark, so requests caused by clearing are
     * not counted as this test's.
     */
    @Before
    fun setUp() {
        Game.reset()
        LoginState.reset()
        // The accounts stored on the device outlive a test in the SDK's database: start with none.
        val dao = AccountEntityDaoImpl()
        // Deletes the first stored account until none is left. The elvis break ends the loop when
        // getFirstAccountEntity returns null, so an empty database passes straight through.
        while (true) dao.deleteByUid((dao.getFirstAccountEntity() ?: break).uid)
        // Lets work queued on the main looper run before the request count is taken.
        idle()
        // Requests at positions below mark belong to earlier tests; requests() drops them.
        mark = Game.server().received.size
    }

    /** Requests since this test began (the server lives for the whole run). */
    private var mark = 0

    /**
     * True if any request since mark had exactly this path.
     */
    private fun sent(path: String) = requests().any { it.path == path }

    /** The requests the server got since this test began (it adds to the list from its own threads). */
    private fun requests() = Game.server().received.let { synchronized(it) { it.drop(mark) } }

    /** The single answer the game got for index: {ret, msg, data}. */
    private fun answer(index: Int): JSONObject {
        // single() throws if the game got more than one answer under this index, so a duplicate
        // answer fails the test.
        waitFor("answer $index") { Game.answers(index).isNotEmpty() }
        return Game.answers(index).single().getJSONObject("data")
    }

    /**
     * Only for jobs whose answer is waited on. Jobs the tests invoke with index -1 are never read
     * back.
     */
    private fun call(path: String, params: String, index: Int): JSONObject {
        Game.invoke(path, params, index)
        return answer(index)
    }

    private fun screenRoot(activity: Activity): View = activity.window.decorView

    private val ACCOUNT_LOGIN = "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"

    /** Types the account and password into the login screen and presses its login button. */
    private fun loginOnScreen(name: String, password: String, screen: SdkActivity = nextScreen(ACCOUNT_LOGIN)) {
        // !! fails the test when the screen has no account login layout.
        val layout = find(screenRoot(screen), AccountLoginLayout::class.java)!!
        layout.mIlAccount.etInput.setText(name)
        layout.mIlPassword.etInput.setText(password)
        screen.findViewById<View>(AccountLoginLayout.ID_ENTER_GANME)!!.performClick()
        // Runs the work the click posted on the main looper, such as starting the login request.
        idle()
    }

    private fun initSdk() {
        // Init always uses index 1, so the tests number their later calls from 2 up.
        assertEquals(0, call("login_init", "{}", 1).getInt("ret"))
    }

    /** init, login with the demo account on the login screen; returns the game's login answer. */
    private fun logIn(index: Int = 2): JSONObject {
        // Order matters: init, then the login job, then the screen it starts, then the agreement
        // the SDK shows after the login.
        initSdk()
        Game.invoke("login_login", "{}", index)
        loginOnScreen(LoginState.DEMO_NAME, LoginState.DEMO_PASSWORD)
        acceptAgreement()
        return answer(index)
    }

    /** After a logout the login shows the select screen: the player enters with the stored account. */
    private fun enterFromSelectScreen(index: Int): JSONObject {
        // After a logout the stored account makes login show the select screen instead of logging
        // in by itself.
        val screen = nextScreen("com.dalvivex.sdk.platform.module.login.SelectUiActivity")
        val layout = find(screenRoot(screen), SelectLayout::class.java)!!
        // The first MainStyleButton found depth-first in the select layout is the one that enters.
        find(layout, MainStyleButton::class.java)!!.performClick()
        return answer(index)
    }

    private fun confirm(button: String) {
        // Triggers the confirm dialog's button through its UI event rather than a view click. In
        // these tests LeftButton cancels (answers -105 and -106) and RightButton confirms (answer
        // 0).
        ReplaceableUIManager.getInterfaceEvent("Common.Confirm").findElementById("Common.Confirm.$button")
            .invocation(JSONObject(), null)
        idle()
    }

    @Test
    fun initAnswersSuccessAfterLoadingTheConfig() {
        initSdk()
        // A successful init has fetched the combo config from the server.
        assertTrue(sent("/combo/loadConfig"))
    }

    @Test
    fun loginWithAccountAndPasswordGivesTheGameUidAndToken() {
        val ans = logIn()
        assertEquals(0, ans.getInt("ret"))
        val data = ans.getJSONObject("data")
        val account = LoginState.byName(LoginState.DEMO_NAME)!!
        assertEquals(account.uid, data.getString("uid"))
        // The token the game gets must be one the server issued to that account, and combo_token
        // one it recorded for the uid.
        assertTrue(account.tokens.contains(data.getString("token")))
        assertEquals(account.uid, data.getString("open_id"))
        assertTrue(LoginState.comboTokens[account.uid]!!.contains(data.getString("combo_token")))
    }

    @Test
    fun aSecondLoginLogsInByItselfFromTheStoredAccount() {
        val first = logIn().getJSONObject("data")
        Game.invoke("login_login", "{}", 3)
        // The auto-login notice (a loading box) stands while the stored account is checked.
        val notice = nextScreen("com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity")
        assertTrue(find(screenRoot(notice), AutoLoginNoticeNewLayout::class.java) != null)
        // The notice stays up until the answer comes, and by then it is finishing.
        val again = answer(3)
        assertTrue(notice.isFinishing)
        assertEquals(0, again.getInt("ret"))
        assertEquals(first.getString("uid"), again.getJSONObject("data").getString("uid"))
        // The stored account is checked with the server rather than logged in afresh.
        assertTrue(sent("/account/api/verify"))
    }

    @Test
    fun unknownAccountIsRefusedAndTheGameGetsNoLogin() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        loginOnScreen("nobody@example.com", "whatever")
        // The login request went out; the sleep and idle then give the refusal time to come back
        // and be handled before the checks.
        waitFor("login answer from server") { sent("/account/api/login") }
        Thread.sleep(300)
        idle()
        assertTrue(Game.answers(2).isEmpty())
        // A refused login stores no account on the device.
        assertNull(AccountEntityDaoImpl().getFirstAccountEntity())
    }

    @Test
    fun aLoginAfterARefusedOnePassesTheCaptchaTheServerAsks() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        val screen = nextScreen(ACCOUNT_LOGIN)
        loginOnScreen("nobody@example.com", "whatever", screen)
        waitFor("refused login") { sent("/account/api/login") }
        Thread.sleep(2100) // the login button takes one press per 2 s
        // The same screen is reused, so the second login follows the refused one in the same
        // session.
        loginOnScreen(LoginState.DEMO_NAME, LoginState.DEMO_PASSWORD, screen)
        acceptAgreement()
        assertEquals(0, answer(2).getInt("ret"))
        // The captcha stand-in's result went with the login the server accepted.
        assertTrue(requests().last { it.path == "/account/api/login" }.headers["x-risky"]!!.contains(";c="))
    }

    @Test
    fun anEmptyFieldSendsNoLoginRequestAndSaysWhichIsMissing() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        val screen = nextScreen(ACCOUNT_LOGIN)
        // An empty password is caught on the screen with a toast before any request is made.
        loginOnScreen(LoginState.DEMO_NAME, "", screen)
        assertEquals(OSTools.getString("password_empty"), toast())
        Thread.sleep(2100) // the login button takes one press per 2 s
        // An empty account name gets its own toast text.
        loginOnScreen("", LoginState.DEMO_PASSWORD, screen)
        assertEquals(OSTools.getString("username_empty"), toast())
        Thread.sleep(300)
        idle()
        // Neither the risk check nor the login request was sent for either attempt.
        assertFalse(sent("/account/risky/api/check") || sent("/account/api/login"))
        assertTrue(Game.answers(2).isEmpty())
    }

    /** The text of the last toast the SDK showed (its Common.Toast event). */
    private fun toast(): String? = ReplaceableUIManager.getInterfaceEvent("Common.Toast").findElementById("Common.Toast.Notice")?.text

    /** A third-party login: the server's account of that provider; the game gets its uid. */
    private fun assertProviderLogin(index: Int, provider: String) {
        val ans = answer(index)
        assertEquals(0, ans.getInt("ret"))
        // The server records which provider an account came from; the uid the game got must map to
        // one with this provider.
        assertEquals(provider, LoginState.byUid(ans.getJSONObject("data").getString("uid"))!!.thirdParty)
        assertTrue(sent("/account/api/thirdPartyLogin"))
    }

    /** The login screen shows guest, Google and "more"; "more" opens the more-login screen. */
    private fun moreScreen(): MoreLoginLayout {
        // The login screen offers guest, Google and "more"; only "more" leads to the more-login
        // screen.
        option(screenRoot(nextScreen(ACCOUNT_LOGIN)), "more")!!.performClick()
        return find(screenRoot(nextScreen("com.dalvivex.sdk.platform.module.login.MoreLoginActivity")), MoreLoginLayout::class.java)!!
    }

    @Test
    fun moreScreenShowsTheLastTwoSignInsAndFacebookLogsIn() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        val more = moreScreen()
        // Guest, Google, Facebook, Twitter are offered: the page drops the first two.
        assertNull(option(more, "guest") ?: option(more, "Google"))
        option(more, "facebook")!!.performClick()
        acceptAgreement()
        assertProviderLogin(2, "fb")
    }

    @Test
    fun googleSignInLogsInWithItsIdToken() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        val login = nextScreen(ACCOUNT_LOGIN)
        // The Google option starts its sign-in screen for a result.
        option(screenRoot(login), "Google")!!.performClick()
        // Google's own sign-in screen answers the screen that started it.
        val signIn = shadowOf(login).nextStartedActivityForResult
        // Sends RESULT_OK with an empty Intent back to the login screen, as the sign-in screen
        // would on success.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        acceptAgreement()
        assertProviderLogin(2, "gl")
    }

    @Test
    fun logoutAfterConfirmClearsTheLoginAndCancelKeepsIt() {
        logIn()
        Game.invoke("login_logout", "{}", 3)
        confirm("LeftButton")
        // Cancelling answers -105 and keeps the logged-in user data.
        assertEquals(-105, answer(3).getInt("ret"))
        assertTrue(SDKData.getInstance().userData != null)

        Game.invoke("login_logout", "{}", 4)
        confirm("RightButton")
        // Confirming answers 0 and clears the user data.
        assertEquals(0, answer(4).getInt("ret"))
        assertNull(SDKData.getInstance().userData)
        // The next login asks which stored account to use (select screen) instead of logging in by itself.
        Game.invoke("login_login", "{}", 5)
        assertEquals(0, enterFromSelectScreen(5).getInt("ret"))
    }

    @Test
    fun logoutWithoutConfirmAndSwitchRoleClearTheLogin() {
        logIn()
        // This logout asks nothing and clears the user data at once.
        assertEquals(0, call("login_logout_without_confirm", "{}", 3).getInt("ret"))
        assertNull(SDKData.getInstance().userData)

        Game.invoke("login_login", "{}", 4)
        assertEquals(0, enterFromSelectScreen(4).getInt("ret"))
        // Switching role also clears the login, just as logout does.
        assertEquals(0, call("login_switch_role", "{}", 5).getInt("ret"))
        assertNull(SDKData.getInstance().userData)
    }

    @Test
    fun exitAnswersOnlyWhenTheUserChooses() {
        initSdk()
        Game.invoke("login_exit", "{}", 2)
        // Exit gives no answer until a button is chosen; cancelling answers -106.
        assertTrue(Game.answers(2).isEmpty())
        confirm("LeftButton")
        assertEquals(-106, answer(2).getInt("ret"))
        Game.invoke("login_exit", "{}", 3)
        confirm("RightButton")
        assertEquals(0, answer(3).getInt("ret"))
    }

    @Test
    fun roleJobsRecordTheRoleTheGameEnters() {
        logIn()
        // Role jobs with index -1 are checked through SDKData's game data instead of an answer.
        Game.invoke("login_create_role", """{"role_id":"7","server_id":"s1","role_name":"Ann","role_level":"1"}""", -1)
        assertEquals("7", SDKData.getInstance().gameData.roleId)
        Game.invoke("login_level_up", """{"role_level":"12"}""", -1)
        assertEquals("12", SDKData.getInstance().gameData.roleLevel)
        Game.invoke("login_set_server_id", "s2", -1)
        assertEquals("s2", SDKData.getInstance().gameData.serverId)
        assertEquals(0, call("login_enter_game", """{"role_id":"7","server_id":"s2"}""", 3).getInt("ret"))
        // Entering the game makes the SDK ask the server for its red point.
        assertTrue(sent("/combo/getRedPoint"))
    }

    @Test
    fun willEnterGameLetsTheLoggedInRoleIn() {
        logIn()
        assertEquals(0, call("login_will_enter_game", """{"role_id":"7","server_id":"s1"}""", 3).getInt("ret"))
        // The last beforeVerify request carries the logged-in user's openId as open_id.
        val check = requests().last { it.path == "/combo/beforeVerify" }
        assertEquals(SDKData.getInstance().userData!!.openId, check.str("open_id"))
        assertEquals("7", SDKData.getInstance().gameData.roleId)
    }

    @Test
    fun willEnterGameSendsTheRoleToTheStepTheServerAsks() {
        logIn()
        val app = RuntimeEnvironment.getApplication()
        // The device has a browser for http(s) links.
        val browser = ComponentName("browser", "browser.Main")
        // Registers a browser activity for http and https views, so the SDK has somewhere to open
        // the step links.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https") })
        // Takes every activity started since the previous call and keeps the data of the last view
        // intent. Each call therefore sees only links opened after the call before it.
        fun opened() = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW }?.dataString
        val account = LoginState.byName(LoginState.DEMO_NAME)!!
        val role = """{"role_id":"7","server_id":"s1"}"""

        // The server's enterStep picks the answer: anti_indulgence gives -117 with a message,
        // real_name gives -118 and opens a link with uid and token, and guardian gives -119 with a
        // link ending in needGuardian.
        account.enterStep = "anti_indulgence"
        val limit = call("login_will_enter_game", role, 3)
        assertEquals(-117, limit.getInt("ret"))
        assertTrue(limit.getString("msg").isNotEmpty())
        account.enterStep = "real_name"
        assertEquals(-118, call("login_will_enter_game", role, 4).getInt("ret"))
        assertTrue(opened()!!.contains("uid=${account.uid}&token="))
        account.enterStep = "guardian"
        assertEquals(-119, call("login_will_enter_game", role, 5).getInt("ret"))
        assertTrue(opened()!!.endsWith("&needGuardian=true"))
    }

    @Test
    fun setAccountAndQueriesAnswerTheGame() {
        logIn()
        // Even after set_account with other values, the account name still comes back as the
        // logged-in demo name.
        Game.invoke("login_set_account", """{"uid":"1","token":"t","account":"a"}""", -1)
        assertEquals(LoginState.DEMO_NAME, Game.invokeReturn("login_get_account_name"))
        // The server's account carries the address as its shown name.
        assertEquals(LoginState.DEMO_NAME, Game.invokeReturn("login_get_asterisk_name"))
        assertEquals("false", Game.invokeReturn("login_has_forum"))
        assertEquals("false", Game.invokeReturn("login_has_customer_service"))
        assertEquals("false", Game.invokeReturn("login_has_scan_func"))
        // The user-center flag may be either value here; the test only checks that it is a boolean
        // string.
        assertTrue(Game.invokeReturn("login_has_user_center") in setOf("true", "false"))
        // Nothing to open on this channel: the calls do nothing and answer nothing.
        Game.invoke("login_open_forum", "{}", 4)
        Game.invoke("login_scan_code", "{}", 5)
        assertTrue(Game.answers(4).isEmpty() && Game.answers(5).isEmpty())
    }

    @Test
    fun guestLoginGivesTheDeviceItsGuestAccount() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        nextScreen("com.dalvivex.sdk.platform.module.login.AccountLoginActivity")
        // Presses the guest login through its coordinator element instead of a view on the screen.
        com.dalvivex.sdk.platform.coordinator.CoordinatorUtils.getElementById("Login.OverseaAccountLogin.GuestLoginButton")
            .invocation(JSONObject(), null)
        acceptAgreement()
        val ans = answer(2)
        assertEquals(0, ans.getInt("ret"))
        val guest = LoginState.byUid(ans.getJSONObject("data").getString("uid"))!!
        assertTrue(guest.guest)
        // The server's account and the game's answer both mark the login as a guest one.
        assertTrue(ans.getJSONObject("data").getBoolean("guest"))
    }

    @Test
    fun reactivateScreenReactivatesTheAccountAndLogsIn() {
        initSdk()
        Game.invoke("login_login", "{}", 2)
        // A deactivated account's login opens the reactivate screen instead of answering the game.
        loginOnScreen(LoginState.DEMO_NAME_DEACTIVATED, LoginState.DEMO_PASSWORD)
        val screen = nextScreen("com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity")
        val layout = find(screenRoot(screen), com.dalvivex.sdk.platform.module.login.view.ReactivateAccountLayout::class.java)!!
        layout.btMainStyle.performClick()
        acceptAgreement()
        assertEquals(0, answer(2).getInt("ret"))
        // After reactivation the server no longer requires it for that account.
        assertFalse(LoginState.byName(LoginState.DEMO_NAME_DEACTIVATED)!!.reactivateRequired)
    }
}
