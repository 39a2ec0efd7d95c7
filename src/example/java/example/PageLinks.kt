package example

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.net.URL
import java.util.WeakHashMap

/**
 * The calls file's "link [<url>]" line: the top screen's web view goes to a link as the page's
 * script would (a Robolectric web view runs none). The web view's client sees the link first
 * (shouldOverrideUrlLoading, as a web view hands it over); a link the client leaves to the web
 * view is loaded, and the example fetches that page from the stand-in server, as the web view
 * would, and prints its text. A relative link goes from the page shown. Without a url, the link
 * is the first uniwebview:// link of the page shown, as the stand-in server serves it.
 */
object PageLinks {
    /** The page each web view shows, as fetched here: url and html. */
    private val pages = WeakHashMap<WebView, Pair<String, String>>()

    fun follow(web: WebView, arg: String) {
        val shown = shadowOf(web).lastLoadedUrl?.takeUnless { it.startsWith("javascript:") } ?: pages[web]?.first
        val link = if (arg.isNotEmpty()) {
            if (arg.contains("://") || shown == null) arg else URI(shown).resolve(arg).toString()
        } else {
            val html = pages[web]?.takeIf { it.first == shown }?.second ?: shown?.let { fetch(it) }.orEmpty()
            Regex("uniwebview://[^'\"\\s<>]+").find(html)?.value ?: return println("   no uniwebview:// link in the page $shown")
        }
        println("   (page goes to $link)")
        if (shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)) return
        web.loadUrl(link)
        val html = fetch(link)
        pages[web] = link to html
        println("   (page shows: ${text(html)})")
    }

    /** A new screen's web view loaded a page: it is fetched as the web view would, and its text printed. */
    fun shown(web: WebView) {
        val url = shadowOf(web).lastLoadedUrl?.takeIf { it.startsWith("http") } ?: return
        val html = runCatching { URL(url).readText() }.getOrElse { return println("   (page $url: $it)") }
        pages[web] = url to html
        println("   (page $url shows: ${text(html)})")
    }

    private fun text(html: String) = html.replace(Regex("<script.*?</script>"), "").replace(Regex("<input[^>]*placeholder='([^']*)'[^>]*>"), "[$1]")
        .replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim()

    private fun fetch(url: String): String = runCatching { URL(url).readText() }.getOrDefault("")

    fun webViewIn(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }
}
