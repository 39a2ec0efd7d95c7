/*
 * Tests modules push and download: aliases set and deleted through the stub server, local
 * notifications scheduled as exact alarms and posted when one fires, taps on notifications, cloud
 * messages passed to the game, and a live download service whose notification follows the game's
 * progress calls. setUp resets the shared game and push-server state and the alarm manager
 * singleton, allows exact alarms and calls TorviNor.init as the game's activity would. The
 * framework does not start services here: each test takes the intent the SDK started from the
 * shadow application and runs it with Robolectric's service controller.
 */
package psa

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.torvinor.framework.TorviNor
import com.torvinor.module.push.impl.MiHoYoFirebaseMessagingService
import com.torvinor.module.push.impl.localpush.internal.LocalAlarmManager
import com.torvinor.module.push.impl.localpush.internal.NotificationReceiver
import com.torvinor.module.push.impl.localpush.internal.ReceiverAlarmService
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import server.PushState
import server.serveDownload
import testsupport.Game
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushDownloadTest {
    /**
     * Getters, so every read uses the current test's application and its services.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        Game.reset()
        PushState.reset()
        // Exact alarms start allowed; one test turns them off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // a process-wide singleton: the earlier test's application is gone
        LocalAlarmManager.instance = null
        // the game's activity is created: the engine bridge tells the SDK
        TorviNor.init()
    }

    private fun answer(index: Int): JSONObject {
        // Answers can come from another thread, so this polls; last() takes the newest when
        // several came.
        waitFor { Game.answers(index).isNotEmpty() }
        return Game.answers(index).last().getJSONObject("data")
    }

    private fun gameEvents(event: String) = Game.messages.filter { it.second == "OnNotificationCallback" }
        .map { JSONObject(it.third) }.filter { it.optString("event") == event }.map { it.optString("param") }

    /**
     * A local notification with id 7 and its trigger time in epoch milliseconds; tests change the
     * id by string replacement.
     */
    private fun notification(at: Long) =
        """{"notification_id":7,"title":"Energy full","content":"Come back","time":$at,"ext":"e1"}"""

    @Test
    fun setAndDeleteAliasReachTheServer() {
        // Sets the region that set_alias needs; the next test shows that without it no request is
        // made.
        Game.invoke("login_set_server_id", "os_asia", -1)
        Game.invoke("push_set_alias", "role_42", 3)
        assertEquals(0, answer(3).getInt("ret"))
        // The alias just set is the only value in the server's alias map.
        assertEquals(listOf("role_42"), PushState.aliases.values.toList())

        Game.invoke("push_delete_alias", "role_42", 4)
        assertEquals(0, answer(4).getInt("ret"))
        assertTrue(PushState.aliases.isEmpty())
        // nothing left to delete: the server refuses and the game hears of the failure
        Game.invoke("push_delete_alias", "role_42", 5)
        // The game gets -201 here, as it does when no region is set.
        assertEquals(-201, answer(5).getInt("ret"))
    }

    @Test
    fun setAliasWithoutRegionFailsWithoutRequest() {
        Game.invoke("push_set_alias", "role_42", 3)
        assertEquals(-201, answer(3).getInt("ret"))
        assertTrue(Game.server().received.none { it.path == "/combo/pushSetAlias" })
    }

    @Test
    fun localNotificationIsPostedWhenItsTimeComes() {
        Game.invoke("push_add_local_notification", notification(System.currentTimeMillis() + 60_000), -1)
        // single() proves exactly one alarm was scheduled, and no service has started yet.
        val alarm = alarms.scheduledAlarms.single()
        assertNull(shadowOf(app).nextStartedService)

        // the clock passes the time and the system fires the alarm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // Moving the clock does not fire anything by itself; fireAlarm sends the alarm's intent,
        // which starts the service checked next.
        alarms.fireAlarm(alarm)
        val fired = shadowOf(app).nextStartedService
        assertEquals(ReceiverAlarmService::class.java.name, fired.component?.className)
        // The service is built from the fired intent and run with start id 1.
        Robolectric.buildService(ReceiverAlarmService::class.java, fired).create().startCommand(0, 1)
        waitFor { notifications.allNotifications.isNotEmpty() }
        // The request's notification_id 7 is the posted notification's id; title and content land
        // in the standard extras.
        val shown = notifications.getNotification(7)
        assertEquals("Energy full", shown.extras.getString("android.title"))
        assertEquals("Come back", shown.extras.getString("android.text"))
    }

    @Test
    fun removeAndClearCancelScheduledNotifications() {
        val at = System.currentTimeMillis() + 60_000
        Game.invoke("push_add_local_notification", notification(at), -1)
        // The same request copied with id 8.
        Game.invoke("push_add_local_notification", notification(at).replace("\"notification_id\":7", "\"notification_id\":8"), -1)
        assertEquals(2, alarms.scheduledAlarms.size)
        Game.invoke("push_remove_local_notification", "7", -1)
        assertEquals(1, alarms.scheduledAlarms.size)
        // an id past int range is cleared too
        Game.invoke("push_add_local_notification", notification(at).replace("\"notification_id\":7", "\"notification_id\":3000000000"), -1)
        Game.invoke("push_clear_local_notification", "", -1)
        // Clearing removes every alarm, including the one with the out-of-range id.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun localNotificationIsNotScheduledInThePastOrWithoutPermission() {
        Game.invoke("push_add_local_notification", notification(System.currentTimeMillis() - 1), -1)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        Game.invoke("push_add_local_notification", notification(System.currentTimeMillis() + 60_000), -1)
        // Neither request is scheduled: the first is 1 ms in the past, and the second comes after
        // exact alarms were denied.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun tappedLocalNotificationOpensTheGame() {
        registerLauncher()
        val intent = Intent(app, NotificationReceiver::class.java).setPackage(app.packageName)
        // Called directly, not delivered as a broadcast.
        NotificationReceiver().onReceive(app, intent)
        val launched = shadowOf(app).nextStartedActivity
        assertEquals(Activity::class.java.name, launched.component?.className)
        // The launch intent carries push_message=true.
        assertTrue(launched.getBooleanExtra("push_message", false))
    }

    @Test
    fun cloudMessageReachesTheGame() {
        val message = Intent().putExtra("from", "sender").putExtra("title", "Event")
            .putExtra("body", "Starts now").putExtra("mihoyo_ext", "{\"page\":\"event\"}")
        // The message is given to the service as the extras of its start intent.
        Robolectric.buildService(MiHoYoFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        val param = JSONObject(gameEvents("receive_remote_push").single())
        assertEquals("Event", param.getString("title"))
        // ext reaches the game as the raw JSON text.
        assertEquals("{\"page\":\"event\"}", param.getString("ext"))
        // a notification's title is optional
        val untitled = Intent().putExtra("from", "sender").putExtra("body", "Starts now")
        Robolectric.buildService(MiHoYoFirebaseMessagingService::class.java, untitled).create().startCommand(0, 1)
        // Without a title, the content still reaches the game.
        assertEquals("Starts now", JSONObject(gameEvents("receive_remote_push").last()).getString("content"))
    }

    @Test
    fun unknownPushCallAnswersMinusTen() {
        Game.invoke("push_set_tags", "{}", 6)
        assertEquals(-10, answer(6).getInt("ret"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun liveService(intent: Intent): Service =
        Robolectric.buildService(Class.forName("com.torvinor.module.download.LiveService") as Class<Service>, intent)
            .create().startCommand(0, 1).get()

    @Test
    fun downloadFromLoopbackShowsProgressThenFinish() {
        // A 64 KiB body read in 16 KiB buffers gives at least four progress calls, the last at
        // 1.0.
        val content = "x".repeat(64 * 1024)
        serveDownload(Game.server(), "/download/pack.txt", content)
        registerLauncher()
        Game.invoke("download_start_live", """{"notification_title":"Pack","notification_content":"starting"}""", -1)
        // start_live started the service; its intent is taken from the shadow and run.
        val service = liveService(shadowOf(app).nextStartedService)
        // The live download's notification uses id 2.
        assertEquals("Pack", notifications.getNotification(2).extras.getString("android.title"))

        val body = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:18321/download/pack.txt").build()).execute().body!!
        val total = content.length.toDouble()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(16 * 1024)
        body.byteStream().use { input ->
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                // Progress is the fraction read so far, e.g. 16384 / 65536 = 0.25 after a first
                // full buffer.
                Game.invoke("download_update_progress", """{"notification_title":"Pack","notification_content":"loading","notification_progress":${out.size() / total}}""", -1)
                // Each progress call starts the service again; the new intent goes to the same
                // instance's onStartCommand.
                service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
            }
        }
        assertEquals(content, out.toString())
        val progress = notifications.getNotification(2).extras
        // A fraction of 1.0 shows as progress 100.
        assertEquals(100, progress.getInt("android.progress"))

        Game.invoke("download_finish", """{"notification_title":"Pack","notification_content":"done"}""", -1)
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 3)
        // The finished text is read from notification id 3.
        assertEquals("done", notifications.getNotification(3).extras.getString("android.text"))
    }

    private fun registerLauncher() {
        val pm = shadowOf(app.packageManager)
        // The Activity class itself stands in the manifest as the game's launcher activity.
        val component = ComponentName(app.packageName, Activity::class.java.name)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun clickOnDownloadOpensTheGameOnlyFromBackground() {
        registerLauncher()
        // An empty process list makes the app count as in the background.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).setProcesses(emptyList())
        Robolectric.buildService(com.torvinor.module.download.ReceiveClickService::class.java, Intent()).create().startCommand(0, 1)
        assertEquals(Activity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
