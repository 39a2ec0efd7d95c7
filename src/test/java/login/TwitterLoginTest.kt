package login

import android.webkit.WebView
import com.landaren.combo.MHYCombo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LoginState
import testsupport.Game

/**
 * Twitter sign-in through the more-login screen and the SDK's Twitter web page. Its own class
 * (own JVM): the game's init that names the environment stays set for the rest of a run.
 */
@RunWith(RobolectricTestRunner::class)
class TwitterLoginTest {

    @Test
    fun twitterSignInRunsInTheWebPageAndLogsInWithItsToken() {
        Game.reset()
        LoginState.reset()
        // The game's init names the environment, whose settings give the Twitter page.
        MHYCombo.init(0, "game_global", "en")
        Game.invoke("login_init", "{}", 1)
        waitFor("init answer") { Game.answers(1).isNotEmpty() }
        Game.invoke("login_login", "{}", 2)
        // The login screen shows guest, Google and "more"; Twitter is on the more-login screen.
        option(nextScreen("com.dalvivex.sdk.platform.module.login.AccountLoginActivity").window.decorView, "more")!!.performClick()
        option(nextScreen("com.dalvivex.sdk.platform.module.login.MoreLoginActivity").window.decorView, "twitter")!!.performClick()
        val web = find(nextScreen("com.dalvivex.sdk.platform.module.web.WebActivity").window.decorView, WebView::class.java)!!
        // The page (served by the stand-in server) ends in the SDK's link with the token; a web
        // view hands that link to its client.
        val html = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
        val link = Regex("uniwebview://[^'\"]+").find(html)!!.value
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        idle()
        // Back on the screen that opened the page, the token logs in.
        nextScreen("com.dalvivex.sdk.platform.module.login.MoreLoginActivity")
        // The init config has the agreement at login on: the new player accepts it.
        acceptAgreement()
        waitFor("login answer") { Game.answers(2).isNotEmpty() }
        val ans = Game.answers(2).single().getJSONObject("data")
        assertEquals(0, ans.getInt("ret"))
        assertEquals("tw", LoginState.byUid(ans.getJSONObject("data").getString("uid"))!!.thirdParty)
        assertTrue(Game.server().received.let { synchronized(it) { it.any { c -> c.path == "/account/api/thirdPartyLogin" } } })
    }
}
