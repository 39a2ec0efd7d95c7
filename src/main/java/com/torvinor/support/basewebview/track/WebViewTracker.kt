package com.torvinor.support.basewebview.track

import android.webkit.WebView
import com.landaren.combo.trace.KibanaDataReport
import java.util.UUID

/**
 * Reports the life of a web view (click, created, load error, page timing, frame rate) as
 * "webview" events, keyed by the view's id and track type.
 */
object WebViewTracker {
    private val clickTimes = HashMap<String, Long>()

    @JvmStatic
    fun generateWebViewId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun beforeWebViewClick(id: String, type: Int) {
        clickTimes[id] = System.currentTimeMillis()
        report("click", id, type, null)
    }

    @JvmStatic
    fun webViewCreated(id: String, type: Int) {
        val cost = clickTimes[id]?.let { System.currentTimeMillis() - it }
        report("created", id, type, cost?.toString())
    }

    @JvmStatic
    fun webLoadError(errorJson: String, id: String, type: Int) {
        report("load_error", id, type, errorJson)
    }

    /** Reports the page's navigation timing as the page itself gives it. */
    @JvmStatic
    fun performance(view: WebView?, id: String, type: Int) {
        view?.evaluateJavascript("JSON.stringify(window.performance.timing)") { timing ->
            report("performance", id, type, timing)
        }
    }

    @JvmStatic
    fun fps(fps: Int, id: String, type: Int) {
        report("fps", id, type, fps.toString())
    }

    private fun report(event: String, id: String, type: Int, value: String?) {
        KibanaDataReport.getInstance().report(
            mapOf("module" to "webview", "event" to event, "webview_id" to id, "webview_type" to type, "value" to value)
        )
    }
}
