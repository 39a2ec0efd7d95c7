package psa

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds (answers come from worker threads and the network). */
internal fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        assertTrue("timed out", System.nanoTime() < end)
        Thread.sleep(20)
    }
}
