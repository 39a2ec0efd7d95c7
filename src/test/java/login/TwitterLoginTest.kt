package login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.landaren.combo.MHYCombo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LoginState
import testsupport.Game

/**
 * Twitter sign-in through the more-login screen and the SDK's Twitter web page. Its own class
 * (own JVM): the game's init that names the environment stays set for the rest of a run.
 */
@RunWith(RobolectricTestRunner::class)
class TwitterLoginTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
    }

    /** The next SDK screen of this model the code started, brought up as the system would. */
    private fun nextScreen(model: String): View {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitFor("screen $model") {
            var i = app.nextStartedActivity
            while (i != null && found == null) if (i.getStringExtra("model") == model) found = i else i = app.nextStartedActivity
            found != null
        }
        val activity = Robolectric.buildActivity(SdkActivity::class.java, found).setup().get()
        idle()
        return activity.window.decorView
    }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The login option row whose caption is the SDK's string for key. */
    private fun option(root: View, key: String): View? = when {
        root is android.widget.TextView && root.text.toString() == OSTools.getString(key) -> root.parent as View
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { option(root.getChildAt(it), key) }
        else -> null
    }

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
        option(nextScreen("com.dalvivex.sdk.platform.module.login.AccountLoginActivity"), "more")!!.performClick()
        option(nextScreen("com.dalvivex.sdk.platform.module.login.MoreLoginActivity"), "twitter")!!.performClick()
        val web = find(nextScreen("com.dalvivex.sdk.platform.module.web.WebActivity"), WebView::class.java)!!
        // The page (served by the stand-in server) ends in the SDK's link with the token; a web
        // view hands that link to its client.
        val html = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
        val link = Regex("uniwebview://[^'\"]+").find(html)!!.value
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        idle()
        // Back on the screen that opened the page, the token logs in.
        nextScreen("com.dalvivex.sdk.platform.module.login.MoreLoginActivity")
        waitFor("login answer") { Game.answers(2).isNotEmpty() }
        val ans = Game.answers(2).single().getJSONObject("data")
        assertEquals(0, ans.getInt("ret"))
        assertEquals("tw", LoginState.byUid(ans.getJSONObject("data").getString("uid"))!!.thirdParty)
        assertTrue(Game.server().received.let { synchronized(it) { it.any { c -> c.path == "/account/api/thirdPartyLogin" } } })
    }
}
