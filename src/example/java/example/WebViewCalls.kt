package example

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.framework.DialogCarrier
import com.torvinor.module.notice.NoticeDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The calls file's "webview <call> <name> [<args>]" lines: the game's web view API (the static
 * MiHoYoWebview: init, load, show, hide, close, frame x y w h), "page" for a call the page makes to
 * the SDK's bridge (a Robolectric web view runs no script, so the line stands in for it; the answer
 * the SDK hands the page's callback is printed; a name that is no game web view, e.g. "top", means
 * the web view of the SDK's page on the top screen), "state" to print what the web view shows,
 * "webview notice" to print the page each shown notice dialog loaded and "webview wait <seconds>"
 * to let time pass. The game's setters: zoom, bounces, back, navbar <name> true|false, agent <name>
 * [<ua>] and global-agent [<ua>] (without a ua the one the game gets back is printed), preload
 * <env> <game_biz>, remove <name>. The user: "press-back <name>" presses the device's back key
 * while that web view shows; "link <name> <url>" is a link the page follows (as a page script
 * would).
 */
object WebViewCalls {
    init {
        // A shown web view counts its frames (FPSTimer) from frame to frame, as on a device, where
        // frames come with time: here too, frames come only as the shadow clock moves on, else
        // idling the main looper would never end.
        ShadowChoreographer.setPaused(true)
    }

    /** topWebView: the SDK page's web view on the top screen; answerScreens brings up what the call opened. */
    fun run(game: Activity, rest: String, topWebView: () -> WebView?, answerScreens: () -> Unit) {
        val args = rest.split(Regex("\\s+"), limit = 3)
        val name = args.getOrElse(1) { "" }
        val arg = args.getOrElse(2) { "" }
        when (args[0]) {
            "init" -> MiHoYoWebview.init(game, name)
            "load" -> MiHoYoWebview.load(name, arg)
            "show" -> MiHoYoWebview.show(name)
            "hide" -> MiHoYoWebview.hide(name)
            "close" -> MiHoYoWebview.close(name)
            "zoom" -> MiHoYoWebview.setZoomEnable(name, arg.toBoolean())
            "bounces" -> MiHoYoWebview.setBouncesEnabled(name, arg.toBoolean())
            "back" -> MiHoYoWebview.setBackButtonEnabled(name, arg.toBoolean())
            "navbar" -> MiHoYoWebview.hideNavigationBar(name, arg.toBoolean())
            "agent" -> if (arg.isEmpty()) println("=> " + MiHoYoWebview.getUserAgent(name)) else MiHoYoWebview.setUserAgent(name, arg)
            "global-agent" -> if (name.isEmpty()) println("=> " + MiHoYoWebview.getGlobalUserAgent()) else MiHoYoWebview.setGlobalUserAgent(rest.substringAfter(' '))
            "preload" -> MiHoYoWebview.preload(name, arg)
            "remove" -> MiHoYoWebview.remove(name)
            "press-back" -> {
                // The system hands the key to the window the web view shows in.
                val window = MiHoYoWebview.get(name)?.contentWebView?.rootView ?: return println("   no web view $name")
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            "link" -> {
                PageLinks.follow(MiHoYoWebview.get(name)?.contentWebView?.webView ?: return println("   no web view $name"), arg)
            }
            "frame" -> arg.split(Regex("\\s+")).map { it.toInt() }.let { MiHoYoWebview.setFrame(name, it[0], it[1], it[2], it[3]) }
            "page" -> {
                val webView = MiHoYoWebview.get(name)?.contentWebView?.webView ?: topWebView() ?: return println("   no web view $name")
                val bridge = shadowOf(webView).getJavascriptInterface("MiHoYoSDKInvoke")
                bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, arg)
                answerScreens()
                frames(1)
                println("   page got ${shadowOf(webView).lastLoadedUrl}")
            }
            "state" -> {
                val holder = MiHoYoWebview.get(name) ?: return println("   web view $name: none")
                val view = holder.contentWebView
                val webView = view.webView
                println("   web view $name: url ${holder.url}, shown ${webView.isShown}, page got ${shadowOf(webView).lastLoadedUrl}")
                val back = (holder.carrier as? DialogCarrier)?.dialog?.backEnabled ?: holder.backEnabled
                val bounces = mapOf(View.OVER_SCROLL_ALWAYS to "on", View.OVER_SCROLL_NEVER to "off")[webView.overScrollMode] ?: "default"
                val navigationBar = if (view.navigationBar.visibility == View.VISIBLE) "shown" else "hidden"
                println("   zoom ${webView.settings.supportZoom()}, bounces $bounces, back button $back, navigation bar $navigationBar, " +
                    "frame ${view.x.toInt()},${view.y.toInt()} ${view.width}x${view.height}")
                println("   user agent ${webView.settings.userAgentString}")
            }
            "notice" -> ShadowDialog.getShownDialogs().filterIsInstance<NoticeDialog>().filter { it.isShowing }
                .forEach { println("   notice dialog shows ${shadowOf(it.webView.webView).lastLoadedUrl}") }
            "wait" -> frames(name.toIntOrNull() ?: 1)
            else -> println("   unknown webview call ${args[0]}")
        }
        // Windows are laid out, and the dialogs' posted work runs, on the next frames.
        frames(1)
    }

    /** Lets the given seconds pass, frame by frame. */
    private fun frames(seconds: Int) = repeat(seconds * 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
