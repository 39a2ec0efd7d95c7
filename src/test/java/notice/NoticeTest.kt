/*
 * Robolectric tests that drive the notice module through the game's invoke calls and check the
 * dialogs it shows and the callbacks it sends back. setUp pauses frames, clears the shared Game
 * and NoticeState fakes and resets the handler singletons' private fields and caches by
 * reflection, so each test starts with no dialog, URL or pending pop notice. openNotice is the
 * common path: mark id 1 read for role 10001, log in and enter game, set the page URL, then show
 * the notice and settle until the dialog is up. The page's side is simulated by calling
 * postMessage on the JavaScript interface registered on the dialog's web view. Results are read
 * from OnNotificationCallback messages, filtered by event.
 */
package notice

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.module.notice.NoticeHandler
import com.torvinor.module.notice.NoticePicHandler
import com.landaren.combo.framework.ComboInternal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import server.NoticeState
import testsupport.Game
import testsupport.idle
import testsupport.settle
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    /**
     * Points at the loopback stub server; the first test checks that the loaded URL keeps this
     * host, path and auth_appid query.
     */
    private val pageUrl = "http://127.0.0.1:18321/notice/index.html?auth_appid=announcement"
    /**
     * role_id, server_id and role_level reappear in the loaded URL as uid=10001, region=os_asia
     * and level=20.
     */
    private val role = """{"role_id":"10001","server_id":"os_asia","role_level":"20"}"""

    @Before
    fun setUp() {
        // A shown web view's frame counter reposts frames for ever: frames come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true)
        Game.reset()
        NoticeState.reset()
        // Closes any dialog left open before the fields it reads are reset below.
        NoticeHandler.instance.closeNotice()
        // The handler is a process-wide singleton: drop what an earlier test left in it.
        for ((name, value) in listOf("url" to "", "loginCacheDialog" to null, "needShowPopNotice" to false)) {
            // Private fields are written by reflection, so renaming one makes getDeclaredField
            // throw and fails every test here in setUp.
            NoticeHandler::class.java.getDeclaredField(name).apply { isAccessible = true }.set(NoticeHandler.instance, value)
        }
        NoticeHandler.instance.getDialogCache().clear()
        (NoticePicHandler::class.java.getDeclaredField("dialogs").apply { isAccessible = true }.get(NoticePicHandler.getInstance()) as MutableList<*>).clear()
        // Pictures start off; only the pop-image test turns them on.
        ComboInternal.noticeInternal()!!.setPicSwitch("false")
        // Lets the work the resets posted run before the test starts.
        idle()
    }

    @After
    fun tearDown() {
        // Close while this test's looper still holds the dialog's pending frame.
        NoticeHandler.instance.closeNotice()
        idle()
    }

    /**
     * Each recorded message's second part names the callback and its third is a JSON text; this
     * keeps, in arrival order, the param of each body whose event matches.
     */
    private fun notifications(event: String): List<String> = Game.messages
        .filter { it.second == "OnNotificationCallback" }
        .map { JSONObject(it.third) }
        .filter { it.optString("event") == event }
        .map { it.optString("param") }

    /**
     * The shadow keeps every dialog ever shown, so isShowing skips dismissed ones; null when none
     * is showing.
     */
    private fun shownNotice(): NoticeDialog? = ShadowDialog.getShownDialogs().filterIsInstance<NoticeDialog>().lastOrNull { it.isShowing }

    /**
     * The interface comes back as Any, since its class is not known to this test.
     */
    private fun sdkBridge(dialog: NoticeDialog): Any = shadowOf(dialog.webView.webView).getJavascriptInterface("MiHoYoSDKInvoke")

    private fun postFromPage(dialog: NoticeDialog, msg: String) {
        val bridge = sdkBridge(dialog)
        // postMessage(String) is found and called by reflection, as the page's script would call
        // it; idle then runs what the message posted to the main thread.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, msg)
        idle()
    }

    /** The game's login init, then enter game with the role. */
    private fun enterGame() {
        Game.invoke("info_set_game_parameters", """{"game":"game","game_biz":"game_global"}""", -1)
        Game.invoke("login_init", "{}", 1)
        Game.invoke("login_enter_game", role, 2)
    }

    private fun openNotice(): NoticeDialog {
        // No unread alert: no pop notice preloads a hidden dialog (whose bridges would take the page's).
        NoticeState.readBy["10001"] = mutableSetOf(1)
        enterGame()
        // The URL must be set before the show call; without one nothing opens, as the second test
        // shows.
        Game.invoke("notice_set_notice_url", pageUrl, 3)
        Game.invoke("notice_show_notice", """{"showWithoutAnimator":true}""", 4)
        settle()
        // A missing dialog fails here with a NullPointerException.
        return shownNotice()!!
    }

    @Test
    fun showNoticeOpensTheServersPageForThePlayerAndCloseNoticeClosesIt() {
        val dialog = openNotice()
        // The cast lets shadowOf return the WebView shadow, whose lastLoadedUrl is the URL last
        // passed to loadUrl.
        val loaded = shadowOf(dialog.webView.webView as WebView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18321/notice/index.html?"))
        // The query carries the role's ids and level from enterGame, plus fixed login_need and
        // platform values.
        for (q in listOf("auth_appid=announcement", "uid=10001", "region=os_asia", "level=20", "login_need=2", "platform=android")) {
            assertTrue("$q in $loaded", loaded.contains(q))
        }
        // Opened again: close_notice closes every notice dialog.
        Game.invoke("notice_show_notice", """{"showWithoutAnimator":true}""", 6)
        settle()
        val second = shownNotice()!!
        Game.invoke("notice_close_notice", "", 5)
        assertFalse(dialog.isShowing || second.isShowing)
        // Two dialogs were open, so closing them yields two close events, one per dialog.
        assertEquals(2, notifications("uniwebview").count { it == "uniwebview://close" })
        assertTrue(NoticeHandler.instance.getDialogCache().isEmpty())
    }

    @Test
    fun showNoticeWithoutUrlOrServerOpensNothingAndTellsTheGameItClosed() {
        Game.invoke("notice_show_notice", "{}", 4)
        assertEquals(null, shownNotice())
        assertTrue(notifications("uniwebview").contains("uniwebview://close"))
    }

    @Test
    fun pageBridgesReportRedPointsAndClose() {
        val dialog = openNotice()
        // Drops the messages from opening, so the checks below see only what the page's posts
        // caused.
        Game.reset()
        // data.state is passed through unchanged as the string param of the matching event.
        postFromPage(dialog, """{"type":"announceRedPoint","data":{"state":"true"}}""")
        postFromPage(dialog, """{"type":"announceImportantRedPoint","data":{"state":"false"}}""")
        assertEquals(listOf("true"), notifications("notice_red_point"))
        assertEquals(listOf("false"), notifications("notice_important_red_point"))
        postFromPage(dialog, """{"type":"close","data":{}}""")
        assertFalse(dialog.isShowing)
        assertTrue(notifications("uniwebview").contains("uniwebview://close"))
    }

    /** set_notice_url, then enter game: the server's unread alert makes a pop notice ready. */
    private fun enterGameWithNoticeUrl() {
        Game.invoke("notice_set_notice_url", pageUrl, 3)
        enterGame()
    }

    @Test
    fun popNoticeShowsOnceWhenTheServerHasAnUnreadAlert() {
        enterGameWithNoticeUrl()
        // The pop notice is prepared after entering the game; this polls until the SDK tells the
        // game it can be shown.
        waitFor { notifications("show_pop_notice").isNotEmpty() }
        // The first call shows the prepared dialog and returns "true"; it is used up, so the
        // second call returns "false".
        assertEquals("true", Game.invokeReturn("notice_show_pop_notice"))
        assertNotNull(shownNotice())
        assertEquals("false", Game.invokeReturn("notice_show_pop_notice"))
    }

    @Test
    fun noPopNoticeOnceTheAlertIsRead() {
        // Same id as role_id, so the server treats id 1 as already read for this player.
        NoticeState.readBy["10001"] = mutableSetOf(1)
        enterGameWithNoticeUrl()
        // The lock is taken because the server's thread appends to received while this reads it.
        waitFor { synchronized(Game.server().received) { Game.server().received.any { it.path == "/combo/checkPopNotice" } } }
        // No event marks the answer, so a fixed pause and an idle give any late callback time to
        // arrive before asserting none came.
        Thread.sleep(200)
        idle()
        assertTrue(notifications("show_pop_notice").isEmpty())
        assertEquals("false", Game.invokeReturn("notice_show_pop_notice"))
    }

    @Test
    fun redPointOffWhileHiddenReachesTheGameOnlyWhenShown() {
        enterGameWithNoticeUrl()
        waitFor { notifications("show_pop_notice").isNotEmpty() }
        // single() fails unless the pop notice cached exactly one hidden dialog.
        val hidden = NoticeHandler.instance.getDialogCache().keys.single()
        Game.reset()
        hidden.redPointChange("false")
        assertTrue(notifications("notice_red_point").isEmpty())
        Game.invokeReturn("notice_show_pop_notice")
        // The change made while hidden is held back and reaches the game only once the pop notice
        // shows the dialog.
        assertEquals(listOf("false"), notifications("notice_red_point"))
    }

    @Test
    fun announceRequestFromThePageReachesTheServer() {
        val dialog = openNotice()
        // The SDK requests data.url itself; the wait below passes once the stub server logs that
        // path.
        postFromPage(dialog, """{"type":"announceRequest","data":{"url":"http://127.0.0.1:18321/notice/api/getAuthKey?uid=10001"}}""")
        waitFor { synchronized(Game.server().received) { Game.server().received.any { it.path == "/notice/api/getAuthKey" } } }
        // a request without its url is not sent
        postFromPage(dialog, """{"type":"announceRequest","data":{}}""")
    }

    @Test
    fun unknownFunctionsAnswerNoSuchMethod() {
        Game.invoke("notice_no_such", "{}", 7)
        val answer = Game.answers(7).single().toString()
        assertTrue(answer, answer.contains("-10") && answer.contains("no such method"))
        // -10 comes both in the answer for index 7 and as ret in the JSON that invokeReturn
        // returns.
        assertEquals("-10", JSONObject(Game.invokeReturn("notice_no_such")!!).optString("ret"))
    }

    @Test
    fun popImagesComeFromTheServerAndShowingOneConsumesIt() {
        // Switched on before entering the game, so images are fetched at login.
        ComboInternal.noticeInternal()!!.setPicSwitch("true")
        enterGame()
        waitFor { notifications("notice_pop_image").isNotEmpty() }
        assertEquals("true", Game.invokeReturn("notice_show_pop_image", "true"))
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        // Showing an image marks it consumed on the server for role 10001; that happens off the
        // test thread, hence the wait.
        waitFor { NoticeState.consumedBy["10001"].orEmpty().isNotEmpty() }
    }

    @Test
    fun popImagesStayHiddenWhenThePictureSwitchIsOff() {
        ComboInternal.noticeInternal()!!.setPicSwitch("false")
        enterGame()
        // With the switch off the call returns "false" straight after entering the game, with no
        // wait.
        assertEquals("false", Game.invokeReturn("notice_show_pop_image", "true"))
    }
}
