/*
 * These tests check network behaviour against the stub server. They cover the client config pulled
 * when the environment is set, language tables downloaded when the language is set, the headers
 * and gzip on the SDK's own requests, and failures plus the alarm report they raise. Requests run
 * on other threads, so waitFor runs the main looper until a condition holds or 10 s pass.
 * calls(path) reads the server's received list under its lock. setUp resets Game and ConfigState
 * and clears that list, so each test sees only its own requests.
 */
package support

import android.os.Looper
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.NetClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ConfigState
import server.StubServer
import testsupport.Game

/** Client config at start, language data, and the SDK's own requests (headers, alarms). */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {

    @Before
    fun setUp() {
        Game.reset()
        ConfigState.reset()
        // Cleared while holding the list's own monitor, because the server thread may be adding to
        // it.
        synchronized(Game.server().received) { Game.server().received.clear() }
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // On timeout it throws an AssertionError naming what was awaited, so the failure shows
        // which wait ran out.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Filters under the lock and returns the result, so callers can iterate while the server keeps
     * adding requests.
     */
    private fun calls(path: String) = synchronized(Game.server().received) { Game.server().received.filter { it.path == path } }

    @Test
    fun configIsPulledWhenTheEnvironmentIsSet_andItsKeepAliveApplied() {
        // The served config sets keep-alive to 900 and turns notice preload off.
        ConfigState.clientConfigs[""] = mutableMapOf("http_keep_alive_time" to 900, "notice_preload_disable" to "true")
        Game.invoke("all_set_environment", "0")
        // Waiting on notice_preload_disable shows that the pulled config has been applied.
        waitFor("client config") { ConfigCenter.prodConfig().config["notice_preload_disable"] == "true" }

        // The latest config request carries the current game biz as a query parameter.
        assertEquals(SDKInfo.gameBiz(), calls("/combo/comboConfigCenter").last().query["game_biz"])
        // 900 s is capped at 300 s before it reaches the HTTP clients.
        assertEquals(300, NetClient.keepAliveConnectTime)
        // The answer is kept, so the next start reads the same config before pulling again.
        val restarted = ComboProdConfig().apply { init(RuntimeEnvironment.getApplication()) }
        assertEquals("true", restarted.config["notice_preload_disable"])
    }

    @Test
    fun languageSetThroughModuleAllServesTheServersStrings() {
        // Version 7 with a one-key ja table; setting the language through the all module triggers
        // a download with lang=ja.
        ConfigState.languageVersion = 7
        ConfigState.languages["ja"] = mutableMapOf("refresh" to "再読み込み")
        Game.invoke("all_set_language", "ja")
        waitFor("language table") { MultiLangManager.getString("refresh") == "再読み込み" }
        assertTrue(calls("/combo/languageDownloadAndroid").any { it.query["lang"] == "ja" })
        // A key missing from the table shows the key itself.
        assertEquals("no_such_key", MultiLangManager.getString("no_such_key"))
    }

    @Test
    fun comboNetClientRequestCarriesInitializersHeaders_andAGzippedBody() {
        var answer: String? = null
        // requestWithUrlId resolves "kibanaReport" to the /combo/kibanaReport path, as checked
        // below.
        ComboNetClient.default().requestWithUrlId("kibanaReport")
            .withRequestConfig { it.post(mapOf("event" to "probe")) }
            .enqueue(object : ComboResponseCallback<Any?>() {
                override fun onSuccess(response: Any?) {
                    answer = "ok"
                }

                override fun onFailure(errCode: Int, t: Throwable?) {
                    answer = "failed: $errCode ${t?.message}"
                }
            })
        // The callback runs later, on another thread.
        waitFor("answer") { answer != null }
        assertEquals("ok", answer)

        // Takes the first request with event "probe", since other SDK requests may reach the same
        // path.
        val call = calls("/combo/kibanaReport").first { it.str("event") == "probe" }
        // Each header is compared with the SDK's current value rather than with a fixed string.
        assertEquals("gzip", call.headers["content-encoding"])
        assertEquals(SDKInfo.deviceId(), call.headers["x-rpc-device_id"])
        assertEquals(SDKInfo.clientType.toString(), call.headers["x-rpc-client_type"])
        assertEquals(SDKInfo.callerInfo.language, call.headers["x-rpc-language"])
        assertEquals(ConfigCenter.currentConfig().gameBiz, call.headers["x-rpc-game_biz"])
        assertEquals(SDKInfo.comboVersion, call.headers["x-rpc-mdk_version"])
    }

    @Test
    fun serverRetcodeAndMissingRouteReachTheCallerAsFailures_andTheMissingRouteRaisesAnAlarm() {
        // This route answers with retcode -7 and the message "refused".
        Game.server().routes["/combo/test_refused"] = { StubServer.fail(-7, "refused") }
        val failures = mutableListOf<Pair<Int, String?>>()
        val callback = object : ComboResponseCallback<Any?>() {
            override fun onSuccess(response: Any?) = throw AssertionError("unexpected success")
            override fun onFailure(errCode: Int, t: Throwable?) {
                synchronized(failures) { failures.add(errCode to t?.message) }
            }
        }
        // Both requests go to the stub server's port, and the second path has no route.
        ComboNetClient.default().requestUrl("http://127.0.0.1:${StubServer.PORT}/combo/test_refused").enqueue(callback)
        ComboNetClient.default().requestUrl("http://127.0.0.1:${StubServer.PORT}/combo/no_such_route").enqueue(callback)
        waitFor("two failures") { synchronized(failures) { failures.size == 2 } }

        assertTrue(failures.contains(-7 to "refused"))
        // The missing route reaches the caller as RESPONSE_NULL with "request response is null",
        // not as an HTTP status.
        assertTrue(failures.contains(ComboResponseCallback.RESPONSE_NULL to "request response is null"))
        // The 404 raises an alarm report, which is read while holding the ConfigState monitor
        // because it is written from another thread.
        waitFor("alarm") { synchronized(ConfigState) { ConfigState.reports.any { it.get("network_status_code")?.asString == "404" } } }
        val alarm = synchronized(ConfigState) { ConfigState.reports.first { it.get("network_status_code")?.asString == "404" } }
        // The alarm is tagged with module "network", carries a tk_code and names the failed URL.
        assertEquals("network", alarm.get("module").asString)
        assertNotNull(alarm.get("tk_code"))
        assertTrue(alarm.get("network_url").asString.endsWith("/combo/no_such_route"))
    }
}
