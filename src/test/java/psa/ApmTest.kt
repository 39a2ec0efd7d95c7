/*
 * Tests module "apm" against the stub APM server: the start-up report, a Java crash uploaded with
 * custom keys and user id, retrying an unsent crash on the next start, deleting unsent dumps and
 * uploading game logs. setUp clears the recorded messages and server events, then restartProcess
 * resets the Astrolabe singleton and the module's started flag by reflection, so each test begins
 * as a fresh process would. A crash is simulated by capturing what the crash call throws and
 * handing it to the default uncaught exception handler. ApmState.refuse makes the server turn
 * uploads away, which keeps crashes on disk as tombstones.
 */
package psa

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.combo.apm.crash.CrashPluginImpl
import com.landaren.combo.module.apm.AstrolabeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import server.ApmState
import testsupport.Game
import xcrash.TombstoneManager

@RunWith(RobolectricTestRunner::class)
class ApmTest {

    @Before
    fun setUp() {
        Game.reset()
        ApmState.reset()
        restartProcess()
    }

    /** What a new process starts from: no Astrolabe yet and module "apm" not started. */
    private fun restartProcess() {
        // instance is static, so the receiver is null; AstrolabeModule is a Kotlin object, so the
        // object itself is the receiver.
        Astrolabe::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AstrolabeModule::class.java.getDeclaredField("isStart").apply { isAccessible = true }.set(AstrolabeModule, false)
    }

    private fun start() {
        // This game_version comes back as AppVersion in the start-up report.
        Game.invoke("apm_config", """{"game_version":"2.1.0","symbol_id":"sym-1"}""", -1)
        Game.invoke("apm_start", """{"crash":true,"gamelog":true}""", -1)
    }

    /** The game's crash: the call throws, and the runtime hands it to the crash handler. */
    private fun crash(message: String) {
        // !! fails the test if the call returns instead of throwing.
        val error = runCatching { Game.invoke("apm_crash_in_java", message, -1) }.exceptionOrNull()!!
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
    }

    @Test
    fun startReportsStartUp() {
        start()
        waitFor { ApmState.eventsNamed("StartUpReport").isNotEmpty() }
        val content = ApmState.eventsNamed("StartUpReport").single().getAsJsonObject("uploadContent")
        assertEquals("2.1.0", content.get("AppVersion").asString)
    }

    @Test
    fun javaCrashIsUploadedWithCustomKeysAndUserId() {
        start()
        Game.invoke("apm_set_user_id", "10001", -1)
        Game.invoke("apm_crash_add_custom_key_value", """{"key":"stage","value":3}""", -1)
        crash("boss fight")
        waitFor { ApmState.eventsNamed("CrashLog").isNotEmpty() }
        val content = ApmState.eventsNamed("CrashLog").single().getAsJsonObject("uploadContent")
        assertEquals("java", content.get("CrashType").asString)
        assertEquals("10001", content.get("UserId").asString)
        // asString gives "3" whether the value was kept as a number or a string.
        assertEquals("3", content.getAsJsonObject("CustomData").get("stage").asString)
        // Once uploaded, the tombstones are deleted.
        waitFor { TombstoneManager.getAllTombstones().isEmpty() }
    }

    @Test
    fun crashNotSentIsUploadedOnNextStart() {
        start()
        Game.invoke("apm_crash_add_custom_key_value", """{"key":"map","value":"desert"}""", -1)
        ApmState.refuse = true
        crash("lost upload")
        // Waits until exactly one tombstone is written and the crash plugin is set.
        waitFor { TombstoneManager.getAllTombstones().size == 1 && CrashPluginImpl.crashPlugin != null }
        // A refused upload has no event to wait for, so a fixed pause comes before asserting none
        // arrived.
        Thread.sleep(500)
        assertTrue(ApmState.eventsNamed("CrashLog").isEmpty())

        ApmState.refuse = false
        restartProcess()
        start()
        // Sending the stored tombstone takes place after the new start, so this wait is longer
        // than the others.
        waitFor(15_000) { ApmState.eventsNamed("CrashLog").isNotEmpty() }
        val content = ApmState.eventsNamed("CrashLog").single().getAsJsonObject("uploadContent")
        // The custom key set before the crash survives into the retried upload.
        assertEquals("desert", content.getAsJsonObject("CustomData").get("map").asString)
        waitFor { TombstoneManager.getAllTombstones().isEmpty() }
    }

    @Test
    fun deleteUnsentDumpRemovesTombstones() {
        start()
        ApmState.refuse = true
        crash("to delete")
        waitFor { TombstoneManager.getAllTombstones().isNotEmpty() }
        Game.invoke("apm_crash_delete_unsent_dump", "", -1)
        // No wait here: the delete has taken effect by the time the call returns.
        assertTrue(TombstoneManager.getAllTombstones().isEmpty())
    }

    @Test
    fun gameLogIsStoredThenUploaded() {
        start()
        Game.invoke("apm_gamelog_report", """{"logType":"lua","stackTrace":"at main.lua:3","title":"nil value","priority":0,"dataJson":"{\"scene\":\"town\"}"}""", -1)
        // the log is stored, then sent at the next upload round (every 10 s of the clock)
        Thread.sleep(300)
        // The sleep gives the store time to finish; idleFor then moves the main looper clock past
        // one 10 s round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitFor { ApmState.eventsNamed("APMReport").isNotEmpty() }
        val content = ApmState.eventsNamed("APMReport").single().getAsJsonObject("uploadContent")
        assertEquals("nil value", content.getAsJsonObject("PluginData").get("Title").asString)
        // dataJson is JSON text inside the JSON; its keys arrive under CustomData.
        assertEquals("town", content.getAsJsonObject("CustomData").get("scene").asString)
    }

    @Test
    fun unknownCallsAnswerMinusTen() {
        Game.invoke("apm_stop", "", 3)
        // A hyphen in place of the underscore makes the name unknown.
        Game.invoke("apm-crash_init", "", 4)
        assertEquals(-10, Game.answers(3).single().getJSONObject("data").getInt("ret"))
        assertEquals(-10, Game.answers(4).single().getJSONObject("data").getInt("ret"))
    }
}
