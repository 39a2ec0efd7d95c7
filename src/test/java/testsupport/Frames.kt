package testsupport

import android.app.Activity
import android.os.Looper
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.bridge.TransferBridgeFactory
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/*
 * The main looper for tests of shown windows (web views, notice dialogs). Their frame counter
 * reposts frames for ever, so these tests pause the Choreographer and frames come only as the
 * clock moves on.
 */

/** Moves the clock 50 ms, running what falls due on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** A second of frames: a shown window is laid out and attached only on a frame. */
fun settle() = repeat(20) { idle() }

/** Moves the clock until cond holds (network answers come from worker threads). */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        idle()
    }
}

/** A game web view test's start: frames paused, a fresh game, no web views left; the game's activity. */
fun freshWebViews(): Activity {
    ShadowChoreographer.setPaused(true)
    Game.reset()
    MiHoYoWebview.cacheContentWebViews.clear()
    MiHoYoWebview.listener = null
    MiHoYoWebview.globalUserAgent = null
    return TransferBridgeFactory.loadITransferBridge().currentActivity()
}
