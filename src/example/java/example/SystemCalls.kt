package example

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.messaging.FirebaseMessagingService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The system's part in the SDK's background jobs. The game's manifest names GameActivity its
 * launcher and the user allows exact alarms (start). After each line and each second the example
 * lets pass (step): an alarm whose time has come fires, each service started is created and given
 * its start command (and ends once it stops itself), and each alarm set or cancelled and each
 * notification posted, changed or removed is printed. The device's clock is this machine's clock
 * plus the time the example let pass; "{now+N}" / "{now-N}" in a line stand for it N seconds on or
 * back, in milliseconds. Lines: "message <json>" delivers a cloud message to the app's messaging
 * service as the messaging stand-in receives one (from, title, body, data: an object of strings);
 * "tap-notification <title>" taps the shown notification with that title.
 */
object SystemCalls {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
    private var startElapsed = 0L
    private val services = mutableMapOf<String, ServiceController<Service>>()
    private var startId = 0
    private val alarmsSet = mutableMapOf<Int, Long>()
    private val shown = mutableMapOf<Int, String>()

    /** The device's clock: this machine's plus the time the example let pass on Robolectric's. */
    private fun now() = System.currentTimeMillis() + SystemClock.elapsedRealtime() - startElapsed

    fun start() {
        startElapsed = SystemClock.elapsedRealtime()
        val launcher = ComponentName(app.packageName, GameActivity::class.java.name)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The system has a browser for http(s) links (OtherApps prints the pages it is handed).
        val browser = ComponentName("com.example.browser", "com.example.browser.BrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        println("   (user allows exact alarms)")
    }

    fun times(line: String) = line.replace(Regex("\\{now([+-]\\d+)}")) { (now() + it.groupValues[1].toLong() * 1000).toString() }

    fun run(game: GameActivity, path: String, rest: String) {
        if (path == "message") {
            val json = JSONObject(rest)
            val intent = Intent().setComponent(messagingService())
            for (key in listOf("from", "title", "body")) if (json.has(key)) intent.putExtra(key, json.getString(key))
            val data = json.optJSONObject("data") ?: JSONObject()
            for (key in data.keys()) intent.putExtra(key, data.getString(key))
            println("   (cloud message from ${json.optString("from")}: ${json.optString("title")} | ${json.optString("body")}, data $data)")
            app.startService(intent)
        } else {
            val sbn = notifications.activeNotifications
                .lastOrNull { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == rest }
                ?: return println("   no notification $rest")
            println("   (user taps notification ${sbn.id})")
            val tapped = sbn.notification
            if (tapped.flags and Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(sbn.tag, sbn.id)
            tapped.contentIntent?.send() ?: println("   (it opens nothing)")
            idle()
            // The game's launcher intent brings the running game to the front, as a launcher does.
            while (shadowOf(app).peekNextStartedActivity()?.component?.className == GameActivity::class.java.name && !game.isFinishing) {
                val intent = shadowOf(app).nextStartedActivity
                println("   (the game comes to the front" + (intent.extras?.keySet()?.joinToString(prefix = ": ") ?: "") + ")")
            }
        }
    }

    /** The app's service that receives cloud messages, as its manifest names it. */
    private fun messagingService(): ComponentName {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        val service = info.services!!.first { FirebaseMessagingService::class.java.isAssignableFrom(Class.forName(it.name)) }
        return ComponentName(app.packageName, service.name)
    }

    fun step() {
        for (alarm in alarms.scheduledAlarms) if (alarm.triggerAtTime <= now()) {
            println("   (alarm ${shadowOf(alarm.operation).requestCode} goes off)")
            alarmsSet.remove(shadowOf(alarm.operation).requestCode)
            alarms.fireAlarm(alarm)
        }
        val set = alarms.scheduledAlarms.associate { shadowOf(it.operation).requestCode to it.triggerAtTime }
        for ((code, at) in set) if (alarmsSet[code] != at) println("   (alarm $code set, due in ${Math.round((at - now()) / 1000.0)} s)")
        for (code in alarmsSet.keys - set.keys) println("   (alarm $code cancelled)")
        alarmsSet.clear()
        alarmsSet.putAll(set)
        bringUpServices()
        val now = notifications.activeNotifications.associate { it.id to describe(it.notification) }
        for ((id, text) in now) if (shown[id] != text) println("   (notification $id shows: $text)")
        for (id in shown.keys - now.keys) println("   (notification $id removed)")
        shown.clear()
        shown.putAll(now)
    }

    /** Creates each service that was started and hands it the start intent; one that stopped itself ends. */
    private fun bringUpServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val service = services.getOrPut(name) {
                println("   (service ${name.substringAfterLast('.')} runs)")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            service.get().onStartCommand(intent, 0, ++startId)
            idle()
            if (shadowOf(service.get()).isStoppedBySelf) {
                service.destroy()
                services.remove(name)
                println("   (service ${name.substringAfterLast('.')} ends)")
            }
        }
    }

    private fun describe(n: Notification): String {
        val extras = n.extras
        val max = extras.getInt(Notification.EXTRA_PROGRESS_MAX)
        return "${extras.getCharSequence(Notification.EXTRA_TITLE)} | ${extras.getCharSequence(Notification.EXTRA_TEXT)}" +
            if (max > 0) " [${extras.getInt(Notification.EXTRA_PROGRESS)}/$max]" else ""
    }

    /** Lets a started service's own thread and its posts to the main thread finish. */
    private fun idle() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(40)
    }
}
