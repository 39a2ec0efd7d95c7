package example

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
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
 * to let time pass.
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
                val webView = holder.contentWebView.webView
                println("   web view $name: url ${holder.url}, shown ${webView.isShown}, page got ${shadowOf(webView).lastLoadedUrl}")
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
