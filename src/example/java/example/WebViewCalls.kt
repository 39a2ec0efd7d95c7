package example

import android.app.Activity
import com.landaRen.sdk.webview.MiHoYoWebview
import org.robolectric.Shadows.shadowOf

/**
 * The calls file's "webview <call> <name> [<args>]" lines: the game's web view API (the static
 * MiHoYoWebview: init, load, show, hide, close, frame x y w h), "page" for a call the page makes to
 * the SDK's bridge (a Robolectric web view runs no script, so the line stands in for it) and
 * "state" to print what the web view shows.
 */
object WebViewCalls {
    fun run(game: Activity, rest: String) {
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
                val webView = MiHoYoWebview.get(name)?.contentWebView?.webView ?: return println("   no web view $name")
                val bridge = shadowOf(webView).getJavascriptInterface("MiHoYoSDKInvoke")
                bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, arg)
            }
            "state" -> {
                val holder = MiHoYoWebview.get(name) ?: return println("   web view $name: none")
                val webView = holder.contentWebView.webView
                println("   web view $name: url ${holder.url}, shown ${webView.isShown}, page got ${shadowOf(webView).lastLoadedUrl}")
            }
            else -> println("   unknown webview call ${args[0]}")
        }
    }
}
