package testsupport

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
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
