package example

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.landaren.combo.MHYCombo
import com.torvinor.support.basewebview.common.view.BaseContentWebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApmState
import server.BindState
import server.ReportState
import server.StubServer
import server.UAState
import shadows.ShadowMTRInterface
import java.io.File
import java.time.Duration

/**
 * The example game host. Robolectric boots the manifest's ComboApplication (the SDK starts),
 * then this opens the game activity and sends each line of the calls file (-Dcalls=<file>,
 * default src/example/calls.txt) through ComboForUnreal, printing what comes back:
 *
 *   init <env> <game_biz> <lang>       MHYCombo.init
 *   <path> <params> <index>            invoke; the answer arrives as a message ("<-")
 *   <path> [<params>]                  invokeReturn; the returned text is printed ("=>")
 *   webview <call> <name> [<args>]     the game's web view API (see WebViewCalls)
 *   trace <call> [<args>]              the game's network trace API (see TraceCalls)
 *   type <word> <text>                 the user types text into the first field of the top screen
 *                                      whose hint has that word (any case)
 *   tap <text>                         the user presses what shows that text on the top screen
 *                                      (a label that nothing presses: the box in its row)
 *                                      ("{mail}" in a line is the last code the server mailed)
 *   message <json>                     a cloud message arrives (see SystemCalls)
 *   tap-notification <title>           the user taps the shown notification with that title
 *   wait <seconds>                     time passes; the SDK's timers and due alarms run
 *   link [<url>]                       the top screen's web view goes to a link (see PageLinks)
 *   answer ok|cancel                   how the user answers the next other app's screen (see OtherApps)
 *   back                               the user presses the device's back key on the top screen
 *
 * params is the rest of the line (JSON or plain text); lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowComboForUnreal::class, ShadowMTRInterface::class],
    instrumentedPackages = ["com.landaren.combo.ComboForUnreal", "com.landaren.mtr"])
class ExampleGame {

    @Test
    fun run() {
        val file = File(System.getProperty("calls")?.takeIf { it.isNotBlank() } ?: "src/example/calls.txt")
        StubServer.ensureStarted()
        // The device's name, as a phone has one (the SDK's reports read it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, "bluetooth_name", "Example phone")
        SystemCalls.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        println("game started, calls from $file")
        for (raw in file.readLines()) {
            val line = SystemCalls.times(raw.trim().replace("{mail}", lastMail))
            if (line.isEmpty() || line.startsWith("#")) continue
            println("-> $line")
            val path = line.substringBefore(' ').substringBefore('\t')
            val rest = line.substring(path.length).trim()
            val lastWord = rest.substringAfterLast(' ').substringAfterLast('\t')
            val index = if (rest != lastWord) lastWord.toIntOrNull() else null
            if (path == "init") {
                val (env, biz, lang) = (rest.split(Regex("\\s+")) + listOf("", "", "")).take(3)
                MHYCombo.init(env.toIntOrNull() ?: 0, biz, lang)
            } else if (path == "webview") {
                WebViewCalls.run(game, rest, { topWebView(game) }) { settle(); bringUpScreens(game) }
            } else if (path == "trace") {
                TraceCalls.run(game, rest)
            } else if (path == "type") {
                val field = textsIn(top(game)).filterIsInstance<EditText>().firstOrNull { it.hint?.toString().orEmpty().contains(rest.substringBefore(' '), true) }
                field?.setText(rest.substringAfter(' ', "")) ?: println("   no field ${rest.substringBefore(' ')}")
            } else if (path == "tap") {
                // The user reads a screen that came up meanwhile, and waits a moment for what to press.
                var label: TextView? = null
                var icon: View? = null
                var tries = 0
                while (label == null && icon == null && tries++ < 5) {
                    acceptAgreement()
                    label = textsIn(top(game)).lastOrNull { it.text.toString().trim().equals(rest, true) }
                    icon = iconsIn(top(game)).lastOrNull { it.contentDescription.toString() == rest }
                    if (label == null && icon == null) settle()
                }
                var view: View? = label ?: icon
                while (view != null && !view.isClickable) view = view.parent as? View
                // a label that nothing presses ticks the box in its row
                if (view == null) view = label?.let { l -> generateSequence(l.parent as? ViewGroup) { it.parent as? ViewGroup }.firstNotNullOfOrNull { boxesIn(it).firstOrNull() } }
                view?.performClick() ?: println("   nothing to press shows $rest")
            } else if (path == "message" || path == "tap-notification") {
                SystemCalls.run(game, path, rest)
            } else if (path == "wait") {
                runTimers(rest.toIntOrNull() ?: 1)
            } else if (path == "link") {
                topWebView(game)?.let { PageLinks.follow(it, rest) } ?: println("   no web view on the top screen")
            } else if (path == "answer") {
                OtherApps.next = rest
            } else if (path == "back") {
                (screens.lastOrNull { !it.isFinishing } ?: game).onBackPressed()
            } else if (index != null) {
                game.combo.invoke(path, rest.dropLast(lastWord.length).trim(), index)
            } else {
                println("=> " + game.combo.invokeReturn(path, rest))
            }
            settle()
            answerPermissionPrompt(game)
            acceptAgreement()
            SystemCalls.step()
            bringUpScreens(game)
            readMail()
            readCaptcha()
            readToast()
        }
        // The SDK's timers (uploads every 10 s) run on the shadow clock: let them fire, then show
        // what reached the server.
        runTimers(12)
        println("server received:")
        val received = StubServer.ensureStarted().received
        synchronized(received) { received.map { it.path } }.groupingBy { it }.eachCount()
            .forEach { (path, n) -> println("   $path x$n") }
        synchronized(UAState.marketingAnswers) { UAState.marketingAnswers.toMap() }.forEach { (uid, answer) -> println("   (marketing agreement of $uid: $answer)") }
        if (ReportState.events.isNotEmpty()) println("   (report events kept: ${ReportState.events.size})")
        for (crash in ApmState.eventsNamed("CrashLog").map { it.getAsJsonObject("uploadContent") })
            println("   (crash uploaded: ${listOf("CrashType", "UserId", "CustomData").joinToString { "$it ${crash[it]}" }})")
    }

    /** Moves the clock on second by second; the SDK's worker loopers run what falls due. */
    private fun runTimers(seconds: Int) {
        repeat(seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
            SystemCalls.step()
        }
        settle()
    }

    private var answered: Any? = null

    /** Plays the user: a permission prompt the SDK opened is answered "allow". */
    private fun answerPermissionPrompt(game: GameActivity) {
        val request = shadowOf(game).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        println("   (user allows ${request.requestedPermissions.joinToString()})")
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        settle()
    }

    /**
     * Plays the user: an open screen with an "Accept" button (the agreement) is read and accepted;
     * one with boxes to tick is left to the calls file's tap lines, where the user chooses.
     */
    private fun acceptAgreement() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== answered } ?: return
        val texts = textsIn(dialog.window!!.decorView)
        val accept = texts.lastOrNull { it.text.toString().trim() == "Accept" } ?: return
        answered = dialog
        dialogs += dialog
        println("   (screen: " + describe(dialog.window!!.decorView) + ")")
        if (boxesIn(dialog.window!!.decorView).isNotEmpty()) return
        println("   (user presses Accept)")
        accept.performClick()
        settle()
    }

    private var lastMail = ""

    /** Plays the mailbox: a code the stand-in server sent is printed, and "{mail}" in a line stands for it. */
    private fun readMail() {
        val codes = runCatching { BindState.codes.toMap() }.getOrDefault(emptyMap())
        for ((to, code) in codes) if (code != mailed[to]) {
            mailed[to] = code
            lastMail = code
            println("   (mail to $to: code $code)")
        }
    }

    private val mailed = mutableMapOf<String, String>()
    private var loginsSeen = 0

    /** Shows the captcha the captcha stand-in solved for the user: a login that sent its result to the server is printed with it. */
    private fun readCaptcha() {
        val received = StubServer.ensureStarted().received
        val calls = synchronized(received) { received.drop(loginsSeen).also { loginsSeen = received.size } }
        for (c in calls) if (c.path == "/account/api/login" && c.headers["x-risky"].orEmpty().contains(";c="))
            println("   (captcha solved; the login sent its result: x-risky ${c.headers["x-risky"]})")
    }

    private var toasts = 0

    /** The user reads the toast the SDK showed: its text, or its own view's (not attached to a window here). */
    private fun readToast() {
        if (ShadowToast.shownToastCount() == toasts) return
        toasts = ShadowToast.shownToastCount()
        val text = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { v ->
            viewsIn(v, TextView::class.java).map { it.text.toString().trim() }.filter { it.isNotEmpty() }.joinToString(" | ")
        }
        println("   (toast: $text)")
    }
    private val screens = mutableListOf<Activity>()
    private val dialogs = mutableListOf<Any>()

    /** Plays the system: each screen the SDK started comes up, and the user sees what it shows. */
    private fun bringUpScreens(game: Activity) {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !in dialogs }?.let {
            dialogs += it
            println("   (dialog: " + describe(it.window!!.decorView) + ")")
        }
        while (true) {
            // Every start is logged in both of Robolectric's lists; this one has its request code.
            val started = shadowOf(game).nextStartedActivityForResult ?: break
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val intent = started.intent
            // the system's permission prompt: answerPermissionPrompt plays it
            if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue
            val type = runCatching { Class.forName(intent.component!!.className) }.getOrNull()
            if (type == null && started.requestCode >= 0) {
                // another app's screen, started for a result by the screen the user is on
                if (!OtherApps.answer(screens.lastOrNull { !it.isFinishing } ?: game, started)) {
                    settle()
                    println("   (back on: " + describe(top(game)) + ")")
                }
                settle()
                acceptAgreement()
            }
            // another app's screen started without a result (the browser)
            if (type == null && started.requestCode < 0) OtherApps.show(intent)
            if (type == null) continue
            // read first: a page with a way back takes "model" out of its intent
            val model = intent.getStringExtra("model")
            @Suppress("UNCHECKED_CAST")
            val created = Robolectric.buildActivity(type as Class<Activity>, intent).create()
            // An SDK page (BaseContentWebView) counts its frames, asking for frame after frame: from
            // now on frames come as time passes (as after a webview line), else it never comes up.
            val page = viewsIn(created.get().window.decorView, BaseContentWebView::class.java).firstOrNull()
            if (page != null) ShadowChoreographer.setPaused(true)
            val screen = created.start().postCreate(null).resume().visible().topActivityResumed(true).get()
            screens += screen
            settle()
            println("   (screen ${model ?: type.name}: " +
                (if (screen.isFinishing) "closed" else describe(top(game))) + ")")
            if (!screen.isFinishing) PageLinks.webViewIn(screen.window.decorView)?.let { PageLinks.shown(it) }
        }
    }

    /** The web view the user sees: on the top window, else on the last screen still open. */
    private fun topWebView(game: Activity): WebView? =
        PageLinks.webViewIn(top(game)) ?: PageLinks.webViewIn((screens.lastOrNull { !it.isFinishing } ?: game).window.decorView)

    /** The window the user sees: a showing dialog, else the last screen still open, else the game. */
    private fun top(game: Activity): View {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { return it.window!!.decorView }
        return (screens.lastOrNull { !it.isFinishing } ?: game).window.decorView
    }

    private fun describe(root: View) = (textsIn(root).map {
        if (it is EditText) "[${it.hint}]" else it.text.toString().trim()
    } + iconsIn(root).map { it.contentDescription }).joinToString(" | ").take(300)

    /** The icons the user sees, each by what it shows (its description). */
    private fun iconsIn(view: View) = viewsIn(view, ImageView::class.java).filter { it.isShown && !it.contentDescription.isNullOrBlank() }

    private fun textsIn(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown && (view.text.isNotBlank() || view is EditText)) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> viewsIn(view: View, type: Class<T>): List<T> = listOfNotNull(view.takeIf(type::isInstance)?.let(type::cast)) +
        (0 until ((view as? ViewGroup)?.childCount ?: 0)).flatMap { viewsIn((view as ViewGroup).getChildAt(it), type) }

    /** The boxes to tick (clickable images) shown in view. */
    private fun boxesIn(view: View) = viewsIn(view, ImageView::class.java).filter { it.isShown && it.isClickable }

    /** Runs what the SDK posted to the main thread, giving network answers a moment to come. */
    private fun settle() {
        repeat(10) {
            idleMain()
            Thread.sleep(30)
        }
        idleMain()
    }

    /**
     * Plays the runtime: an exception that escapes what runs on the main thread (the SDK runs each
     * invoke there) goes to the default uncaught-exception handler. A device then ends the process;
     * the example prints it and goes on.
     */
    private fun idleMain() {
        try {
            // Once a web view line paused the frames (WebViewCalls), windows are drawn only as
            // time passes: a frame's time passes each round, or drawing would hold up the rest.
            if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            else shadowOf(Looper.getMainLooper()).idle()
        } catch (e: Exception) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            println("   (uncaught $e, to ${handler?.javaClass?.name?.substringBefore("$$") ?: "no handler"})")
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }
}
