package webview

import android.os.Looper
import com.landaRen.sdk.webview.MiHoYoWebview
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugTest {
    @Test
    fun dbg() {
        testsupport.Game.reset()
        var ran = false
        println("DBG same looper: " + (MiHoYoWebview.mMainHandler.looper === Looper.getMainLooper()) + " thread " + Thread.currentThread().name + " mode " + org.robolectric.annotation.LooperMode::class.java)
        MiHoYoWebview.mMainHandler.post { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        println("DBG ran: $ran queue idle: " + shadowOf(Looper.getMainLooper()).isIdle)
        val q = shadowOf(Looper.getMainLooper().queue)
        println("DBG " + org.robolectric.shadows.ShadowLooper.looperMode())
    }
}
