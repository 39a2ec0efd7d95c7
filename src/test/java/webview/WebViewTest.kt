/*
 * Drives MiHoYoWebview's static calls the way the game does and checks what reaches the WebView,
 * its WebDialog carrier and the game. Each test starts from freshWebViews, which pauses frames,
 * resets the game's messages and empties the web view cache. open runs init, load and show on a
 * name, then settles frames so the dialog is attached. Page-side calls are made by invoking a
 * registered JavaScript interface's postMessage. Answers to the page are read from the last
 * "javascript:" URL that the shadow loaded, and messages to the game are filtered by web view name
 * and method.
 */
package webview

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.framework.DialogCarrier
import com.landaRen.sdk.webview.framework.WebDialog
import com.landaRen.sdk.webview.module.WebViewHandler
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.info.SDKInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.NoticeState
import testsupport.Game
import testsupport.freshWebViews
import testsupport.idle
import testsupport.settle
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * Served by the stub server, which freshWebViews starts through Game.reset.
     */
    private val page = "http://127.0.0.1:18321/web/demo.html"
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = freshWebViews()
    }

    /** The game's calls: init, load, show; returns the web view that shows the page. */
    private fun open(name: String, url: String = page): WebView {
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.load(name, url)
        MiHoYoWebview.show(name)
        settle()
        return MiHoYoWebview.get(name).contentWebView.webView
    }

    /**
     * Throws ClassCastException when the name's carrier is not a DialogCarrier.
     */
    private fun dialogOf(name: String): WebDialog = (MiHoYoWebview.get(name).carrier as DialogCarrier).dialog

    /**
     * Message strings sent to the game object named like the web view, in the order they were
     * sent.
     */
    private fun toGame(name: String, method: String) = Game.messages.filter { it.first == name && it.second == method }.map { it.third }

    private fun postFromPage(webView: WebView, iface: String, msg: String) {
        val bridge = shadowOf(webView).getJavascriptInterface(iface)
        // Found by reflection because the interface object's class is not known here, so it needs
        // a public postMessage(String); the idle that follows runs what the call posted to the
        // main thread.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, msg)
        idle()
    }

    @Test
    fun initLoadShowOpensTheNamedWebViewAndCloseRemovesIt() {
        val webView = open("demo")
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        val dialog = dialogOf("demo")
        assertTrue(dialog.isShowing)
        MiHoYoWebview.close("demo")
        settle()
        assertFalse(dialog.isShowing)
        assertFalse(MiHoYoWebview.contains("demo"))
        // Closing sends exactly one "close" page-close message to the game.
        assertEquals(listOf("close"), toGame("demo", "OnGetWebViewPageClose"))
    }

    @Test
    fun hideKeepsTheWebViewAndShowBringsItBack() {
        open("demo")
        val dialog = dialogOf("demo")
        MiHoYoWebview.hide("demo")
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(MiHoYoWebview.contains("demo"))
        MiHoYoWebview.show("demo")
        idle()
        assertTrue(dialog.isShowing)
    }

    /** The page calls a JsFactory bridge with a callback name; returns what the SDK handed that callback. */
    private fun bridgeAnswer(webView: WebView, type: String): JSONObject {
        postFromPage(webView, "MiHoYoSDKInvoke", """{"type":"$type","data":{},"callback":"cb_$type"}""")
        val js = shadowOf(webView).lastLoadedUrl
        // Shows the loaded URL when the assertion fails; an answer is a call such as
        // "javascript:cb_getGameVolume({...})", and removing the prefix and the closing
        // parenthesis leaves the JSON argument.
        assertTrue(js, js.startsWith("javascript:cb_$type("))
        return JSONObject(js.removePrefix("javascript:cb_$type(").removeSuffix(")"))
    }

    @Test
    fun sdkBridgesAnswerThePagesCallbacks() {
        // Sets the game volume before the view opens; the page's getGameVolume call must then read
        // back 35.
        Game.invoke("all_set_volume", "35", -1)
        val webView = open("demo")
        assertEquals(35, bridgeAnswer(webView, "getGameVolume").getJSONObject("data").getInt("volume"))
        val headers = bridgeAnswer(webView, "getHTTPRequestHeaders")
        assertEquals(0, headers.getInt("retcode"))
        assertEquals("application/json", headers.getJSONObject("data").getString("Content-Type"))
        assertEquals(SDKInfo.gameBiz(), headers.getJSONObject("data").getString("x-rpc-game_biz"))
        // Only checks that the platforms string parses: JSONArray throws JSONException on anything
        // but an array.
        JSONArray(bridgeAnswer(webView, "onMenuSharePlatforms").getJSONObject("data").getString("platforms"))
        val fp = bridgeAnswer(webView, "getDeviceFp")
        assertEquals("success", fp.getString("message"))
        assertTrue(fp.getJSONObject("data").has("device_fp"))
    }

    @Test
    fun pageFinishAndLoadErrorsAreReported() {
        var finished = 0
        MiHoYoWebview.setCallbackListener(object : MiHoYoWebview.Listener {
            override fun onPageFinish() { finished++ }
            override fun onClose() {}
        })
        val webView = open("demo")
        val client = shadowOf(webView).webViewClient
        // Robolectric's web view loads no page, so the client's callbacks are called here by hand.
        client.onPageStarted(webView, page, null)
        client.onPageFinished(webView, page)
        assertEquals(listOf(page), toGame("demo", "OnGetWebViewPageFinish"))
        assertEquals(1, finished)
        @Suppress("DEPRECATION")
        client.onReceivedError(webView, -2, "host lookup", "http://127.0.0.1:1/none")
        // The error code given to the client must come back as the "code" of a single page-error
        // message.
        assertEquals(-2, JSONObject(toGame("demo", "OnGetWebViewPageError").single()).getInt("code"))
    }

    @Test
    fun frameSetsPositionAndSize() {
        open("demo")
        MiHoYoWebview.setFrame("demo", 10, 20, 300, 200)
        // show and settle again so the new frame is laid out before x, y and the size are read.
        MiHoYoWebview.show("demo")
        settle()
        val view = MiHoYoWebview.get("demo").contentWebView
        assertEquals(10f, view.x)
        assertEquals(20f, view.y)
        assertEquals(300, view.layoutParams.width)
        assertEquals(200, view.layoutParams.height)
    }

    @Test
    fun zoomBouncesAndBackButtonReachTheWebView() {
        MiHoYoWebview.init(activity, "demo")
        MiHoYoWebview.load("demo", page)
        // Set before show, so these must apply when the view is first created.
        MiHoYoWebview.setZoomEnable("demo", false)
        MiHoYoWebview.setBouncesEnabled("demo", false)
        MiHoYoWebview.setBackButtonEnabled("demo", false)
        MiHoYoWebview.show("demo")
        settle()
        val webView = MiHoYoWebview.get("demo").contentWebView.webView
        assertFalse(webView.settings.supportZoom())
        assertEquals(View.OVER_SCROLL_NEVER, webView.overScrollMode)
        val dialog = dialogOf("demo")
        dialog.onBackPressed()
        // With the back button off, back leaves the dialog showing.
        assertTrue(dialog.isShowing)
        MiHoYoWebview.setZoomEnabled("demo", true)
        MiHoYoWebview.setBouncesEnabled("demo", true)
        // Turning zoom and bounces back on must change the settings of the web view that is
        // already showing.
        settle()
        assertTrue(webView.settings.supportZoom())
        assertEquals(View.OVER_SCROLL_ALWAYS, webView.overScrollMode)
        // With the back button on (the default), back on a page without history closes the view.
        open("other")
        val other = dialogOf("other")
        other.onBackPressed()
        settle()
        assertFalse(other.isShowing)
        assertFalse(MiHoYoWebview.contains("other"))
    }

    @Test
    fun userAgentsNavigationBarAndRemoveReachTheWebView() {
        val first = open("ua1")
        MiHoYoWebview.setUserAgent("ua1", "Game/1")
        MiHoYoWebview.hideNavigationBar("ua1", true)
        // The agent and the navigation bar change on a view that is already open.
        idle()
        assertEquals("Game/1", first.settings.userAgentString)
        assertEquals("Game/1", MiHoYoWebview.getUserAgent("ua1"))
        assertEquals(View.GONE, MiHoYoWebview.get("ua1").contentWebView.navigationBar.visibility)
        // A global agent goes to web views inited later, and is the agent of names without their own.
        MiHoYoWebview.setGlobalUserAgent("Game/2")
        assertEquals("Game/2", open("ua2").settings.userAgentString)
        assertEquals("Game/1", first.settings.userAgentString)
        // "ua3" was never inited, so it has no agent of its own and reports the global one.
        assertEquals("Game/2", MiHoYoWebview.getUserAgent("ua3"))
        MiHoYoWebview.remove("ua2")
        idle()
        assertFalse(MiHoYoWebview.contains("ua2"))
    }

    @Test
    fun pageMessagesAndUniwebviewLinksReachTheGame() {
        val webView = open("demo")
        postFromPage(webView, "messageHandlers", "hello")
        // A uniwebview: link goes to the game as a message, in order after the posted "hello".
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "uniwebview://close")
        assertEquals(listOf("hello", "uniwebview://close"), toGame("demo", "OnGetWebViewMessage"))
    }

    @Test
    fun shareBridgeGoesToTheGameAndItsAnswerBackToThePage() {
        val webView = open("demo")
        postFromPage(webView, "MiHoYoSDKInvoke", """{"type":"onMenuShare","data":{"title":"t"},"callback":"onShare"}""")
        assertEquals("onShare", JSONObject(toGame("demo", "OnGetWebViewShare").single()).getString("callback"))
        // The game's answer to the share, under the callback name the page gave, must be loaded
        // back into the page as a call to onShare.
        WebViewHandler.instance.shareCallback("demo", "onShare", 0, "ok", mapOf("platform" to "x"))
        idle()
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("javascript:onShare("))
    }

    @Test
    fun aUrlForTheOtherOrientationOpensAWebActivity() {
        // The device is landscape and the URL asks for portrait, so open must start a separate
        // activity; its extras use the key "oritentation" as spelled.
        activity.resources.configuration.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE
        open("portrait", "$page?win_direction=portrait")
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull(intent)
        assertEquals("portrait", intent.getStringExtra("webview_name"))
        assertEquals("portrait", intent.getStringExtra("oritentation"))
    }

    @Test
    fun webModuleAnswersNoSuchMethod() {
        Game.invoke("web_open", "{}", 9)
        // The answer is matched by the index 9 given to the call.
        assertTrue(Game.answers(9).single().toString().contains("no such method"))
    }

    @Test
    fun preloadLoadsTheBasePageThenTheGamePageAfterEnterGame() {
        NoticeState.preloadEnabled = true
        NoticeState.preloadUrl = "http://127.0.0.1:18321/web/demo.html"
        PreloadManager.hasRequestBasePreload = false
        PreloadManager.basePreloadFinished = false
        PreloadManager.enableApiPreLoad = false
        // Set explicitly so the test does not depend on flags left by earlier tests.
        PreloadManager.hasEnterGame = false
        MiHoYoWebview.preload(activity, "", "biz")
        // The preload page's address comes back from the stub server on a worker thread, so the
        // clock is moved until the named view has a URL.
        waitFor { MiHoYoWebview.contains("preload_webview_name") && MiHoYoWebview.get("preload_webview_name").url != null }
        val base = MiHoYoWebview.get("preload_webview_name").url
        assertTrue(base, base.contains("runtime_cache=false"))
        val webView = MiHoYoWebview.get("preload_webview_name").contentWebView.webView
        // The page's sw_prepared link comes before notifyEnterGame, after which the view must hold
        // the runtime_cache=true URL.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "uniwebview://sw_prepared")
        PreloadManager.notifyEnterGame()
        idle()
        assertTrue(MiHoYoWebview.get("preload_webview_name").url.contains("runtime_cache=true"))
    }
}
