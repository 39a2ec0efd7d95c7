/*
 * Tests the device fingerprint, font download, the local font server, and the analytics calls the
 * game makes through Game.invoke. Fingerprint tests compare what DeviceFPProxy keeps with what
 * FpFontState recorded on the server side, and check that later requests carry it in the
 * x-rpc-device_fp header. Font tests compare downloaded bytes with the server's and read them back
 * over HTTP. Analytics tests inspect FirebaseAnalytics after each call. setUp resets the game and
 * turns fingerprint refusal off, because one test turns it on.
 */
package fpfontad

import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.font.DownloadHelper
import com.landaren.platform.sdk.devicefp.ConfigBuilder
import com.landaren.platform.sdk.devicefp.Env
import com.torvinor.support.localhttp.FontServerModule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.FpFontState
import testsupport.Game
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Device fingerprint, fonts and the local font server, analytics (module "ad"). */
@RunWith(RobolectricTestRunner::class)
class FpFontAdJobsTest {
    /**
     * A getter, so each access returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Game.reset()
        FpFontState.refuseFingerprints = false
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls for up to 5 seconds, idling the main looper between checks. The final assertTrue
        // checks again, so a timeout fails with one message.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * Asks for a fingerprint for this device id with a fixed config. The result arrives later, so
     * callers wait with waitUntil.
     */
    private fun generate(deviceId: String) = DeviceFPProxy.getInstance()!!.generateWithConfig(
        ConfigBuilder("game_global").deviceId(deviceId).platform("2").env(Env.DEV_OS).build()
    )

    /** The game's init call, as a new user's game makes it; waits for its success answer. */
    private fun initGame(index: Int) {
        Game.invoke("login_init", "{}", index)
        waitUntil { Game.answers(index).isNotEmpty() }
        // single() proves init answered once, and ret 0 is its success.
        assertEquals(0, Game.answers(index).single().getJSONObject("data").getInt("ret"))
    }

    @Test
    fun serverFingerprintIsKeptAndSentWithLaterRequests() {
        initGame(1)
        // Waits until the server issued a fingerprint for this device and obtain() returns that
        // same value.
        waitUntil { FpFontState.fingerprints[SDKInfo.deviceId()].let { it != null && it == DeviceFPProxy.getInstance()!!.obtain() } }
        val fp = FpFontState.fingerprints[SDKInfo.deviceId()]!!
        Game.invoke("user_agreement_show", "{}", 2)
        waitUntil { Game.server().received.any { it.path == "/combo/uaProtocolVersion" } }
        // The latest uaProtocolVersion request, made after the fingerprint was kept, must carry it
        // in the x-rpc-device_fp header.
        assertEquals(fp, Game.server().received.last { it.path == "/combo/uaProtocolVersion" }.headers["x-rpc-device_fp"])
    }

    @Test
    fun refusedFingerprintRequestKeepsTheIssuedFingerprint() {
        generate("dev-fp-2")
        waitUntil { FpFontState.fingerprints["dev-fp-2"] == DeviceFPProxy.getInstance()!!.obtain() }
        // With refusal on, a second request is sent, as the growing count shows. After 300 ms and
        // an idle, obtain() must still return the fingerprint issued first.
        FpFontState.refuseFingerprints = true
        val asked = Game.server().received.count { it.path == "/device-fp/api/getFp" }
        generate("dev-fp-2")
        waitUntil { Game.server().received.count { it.path == "/device-fp/api/getFp" } > asked }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FpFontState.fingerprints["dev-fp-2"], DeviceFPProxy.getInstance()!!.obtain())
    }

    @Test
    fun downloadedFontIsServedByTheLocalFontServer() {
        // Setting the language downloads the fonts; game init starts the local font server.
        Game.invoke("all_set_language", "en", -1)
        // Where the SDK keeps the downloaded font: the font directory plus the name FontNameUtils
        // makes for en.ttf.
        val file = File(ComboFontManager.getFontParentPath(app) + FontNameUtils.specDownloadFontName("en.ttf"))
        waitUntil { file.exists() }
        // init runs only after the file exists; per the comment above, it is init that starts the
        // local font server.
        initGame(3)
        try {
            assertArrayEquals(FpFontState.fonts["en.ttf"], file.readBytes())
            // The local server must return the same bytes under /font/ and the file's name.
            assertArrayEquals(file.readBytes(), URL("http://127.0.0.1:1221/font/${file.name}").readBytes())
            assertNotNull(ComboFontManager.createTypeface(app))
        } finally {
            // Stops the local font server in finally, so later tests find its port free.
            FontServerModule.onGameExit()
        }
    }

    @Test
    fun downloadWithWrongMd5LeavesNoFile() {
        val target = File(app.filesDir, "bad.ttf")
        val done = CountDownLatch(1)
        var ok = true
        // With this md5 the download reports failure through the callback, and the latch lets the
        // test wait up to 5 seconds for it.
        DownloadHelper.getInstance().start("http://127.0.0.1:${server.StubServer.PORT}/fonts/en.ttf", target.path, "0".repeat(32)) { success, _ ->
            ok = success
            done.countDown()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertFalse(ok)
        // A failed check must leave no file at the target path.
        assertFalse(target.exists())
    }

    @Test
    fun analyticsCallsReachTheAnalyticsService() {
        Game.invoke("ad_set_user_id", "u-9")
        Game.invoke("ad_set_user_property", """{"name":"vip","property":"3"}""")
        Game.invoke("ad_set_default_event_parameters", """{"server":"eu"}""")
        // ext becomes the event's parameters: count stays an int and the nested meta object
        // becomes a nested Bundle.
        Game.invoke("ad_track_event", """{"event":"purchase","ext":{"sku":"gem_60","count":2,"meta":{"a":1}}}""")
        val analytics = FirebaseAnalytics.getInstance(app)
        assertEquals("u-9", analytics.userId)
        assertEquals("3", analytics.userProperties["vip"])
        assertEquals("eu", analytics.defaultEventParameters!!.getString("server"))
        // The last logged event is a (name, params) pair.
        val (name, params) = analytics.events.last()
        assertEquals("purchase", name)
        assertEquals("gem_60", params.getString("sku"))
        assertEquals(2, params.getInt("count"))
        assertEquals(1, params.getBundle("meta")!!.getInt("a"))
    }

    @Test
    fun onlyOneEnablesCollection() {
        val analytics = FirebaseAnalytics.getInstance(app)
        // The string true leaves collection off; only the string 1 turns it on.
        Game.invoke("ad_set_analytics_collection_enabled", "true")
        assertFalse(analytics.collectionEnabled)
        Game.invoke("ad_set_analytics_collection_enabled", "1")
        assertTrue(analytics.collectionEnabled)
    }

}
