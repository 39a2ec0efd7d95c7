package login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.torvinor.module.ua.view.OverseaProtocolLayout
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps the login tests share: running the main looper, the screens the SDK starts, their views. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until cond holds (server answers come from worker threads). */
internal fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 8000
    while (!cond()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }
}

/** The next SDK screen of this model the code started, brought up as the system would. */
internal fun nextScreen(model: String): SdkActivity {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitFor("screen $model") {
        var i = app.nextStartedActivity
        while (i != null && found == null) {
            if (i.getStringExtra("model") == model) found = i else i = app.nextStartedActivity
        }
        found != null
    }
    val activity = Robolectric.buildActivity(SdkActivity::class.java, found).setup().get()
    idle()
    return activity
}

internal fun <T : View> find(root: View, type: Class<T>): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
    return null
}

internal fun textView(root: View, text: String): View? = when {
    root is android.widget.TextView && root.text.toString().trim() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
    else -> null
}

/** The login option row (icon and caption) whose caption is the SDK's string for key. */
internal fun option(root: View, key: String): View? = textView(root, OSTools.getString(key))?.parent as View?

/** The user agreement the combo login shows to a new player: the player ticks the boxes and accepts. */
internal fun acceptAgreement(boxes: List<String> = listOf("userAgreementCheckBox", "userPrivacyCheckBox")) {
    var layout: OverseaProtocolLayout? = null
    waitFor("user agreement") {
        layout = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?.let { find(it, OverseaProtocolLayout::class.java) }
        layout != null
    }
    for (box in boxes) {
        val view = OverseaProtocolLayout::class.java.getDeclaredField(box).apply { isAccessible = true }.get(layout) as View?
        if (view != null && !view.isSelected) view.performClick()
    }
    textView(layout!!, "Accept")!!.performClick()
    idle()
}
