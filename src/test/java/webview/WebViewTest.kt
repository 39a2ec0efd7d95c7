package webview

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.framework.DialogCarrier
import com.landaRen.sdk.webview.framework.WebDialog
import com.landaRen.sdk.webview.module.WebViewHandler
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.bridge.TransferBridgeFactory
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
import org.robolectric.shadows.ShadowChoreographer
import server.NoticeState
import testsupport.Game

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val page = "http://127.0.0.1:18321/web/demo.html"
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A shown web view's frame counter reposts frames for ever: frames come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true)
        Game.reset()
        activity = TransferBridgeFactory.loadITransferBridge().currentActivity()
        MiHoYoWebview.cacheContentWebViews.clear()
        MiHoYoWebview.listener = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /** The game's calls: init, load, show; returns the web view that shows the page. */
    private fun open(name: String, url: String = page): WebView {
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.load(name, url)
        MiHoYoWebview.show(name)
        idle()
        return MiHoYoWebview.get(name).contentWebView.webView
    }

    private fun dialogOf(name: String): WebDialog = (MiHoYoWebview.get(name).carrier as DialogCarrier).dialog

    private fun toGame(name: String, method: String) = Game.messages.filter { it.first == name && it.second == method }.map { it.third }

    private fun postFromPage(webView: WebView, iface: String, msg: String) {
        val bridge = shadowOf(webView).getJavascriptInterface(iface)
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
        idle()
        assertFalse(dialog.isShowing)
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

    @Test
    fun sdkBridgeAnswersThePagesCallback() {
        val webView = open("demo")
        postFromPage(webView, "MiHoYoSDKInvoke", """{"type":"getGameVolume","data":{},"callback":"onVolume"}""")
        val js = shadowOf(webView).lastLoadedUrl
        assertTrue(js, js.startsWith("javascript:onVolume("))
        assertEquals(0, JSONObject(js.removePrefix("javascript:onVolume(").removeSuffix(")")).getInt("retcode"))
    }

    @Test
    fun pageMessagesAndUniwebviewLinksReachTheGame() {
        val webView = open("demo")
        postFromPage(webView, "messageHandlers", "hello")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "uniwebview://close")
        assertEquals(listOf("hello", "uniwebview://close"), toGame("demo", "OnGetWebViewMessage"))
    }

    @Test
    fun shareBridgeGoesToTheGameAndItsAnswerBackToThePage() {
        val webView = open("demo")
        postFromPage(webView, "MiHoYoSDKInvoke", """{"type":"onMenuShare","data":{"title":"t"},"callback":"onShare"}""")
        assertEquals("onShare", JSONObject(toGame("demo", "OnGetWebViewShare").single()).getString("callback"))
        WebViewHandler.instance.shareCallback("demo", "onShare", 0, "ok", mapOf("platform" to "x"))
        idle()
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("javascript:onShare("))
    }

    @Test
    fun aUrlForTheOtherOrientationOpensAWebActivity() {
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
        assertTrue(Game.answers(9).single().toString().contains("no such method"))
    }

    @Test
    fun preloadLoadsTheBasePageThenTheGamePageAfterEnterGame() {
        NoticeState.preloadEnabled = true
        NoticeState.preloadUrl = "http://127.0.0.1:18321/web/demo.html"
        PreloadManager.hasRequestBasePreload = false
        PreloadManager.basePreloadFinished = false
        PreloadManager.enableApiPreLoad = false
        PreloadManager.hasEnterGame = false
        MiHoYoWebview.preload(activity, "", "biz")
        waitFor { MiHoYoWebview.contains("preload_webview_name") && MiHoYoWebview.get("preload_webview_name").url != null }
        val base = MiHoYoWebview.get("preload_webview_name").url
        assertTrue(base, base.contains("runtime_cache=false"))
        val webView = MiHoYoWebview.get("preload_webview_name").contentWebView.webView
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "uniwebview://sw_prepared")
        PreloadManager.notifyEnterGame()
        idle()
        assertTrue(MiHoYoWebview.get("preload_webview_name").url.contains("runtime_cache=true"))
    }
}
