package example

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/**
 * The example plays the other apps: a screen of another app (Google's sign-in, the Facebook app,
 * Messenger) that a screen started for a result is printed with what it was handed and answered
 * as the user would there, and the result reaches the screen that asked, through its
 * onActivityResult as Android delivers it. The calls file's "answer ok|cancel" line chooses how
 * the next such screen is answered (ok: the user goes on, picking the account or posting; cancel:
 * the user leaves it with back); the default is ok. A screen started without a result (the
 * browser with a link) is printed with the app that takes it and the link it was handed.
 */
object OtherApps {
    var next = "ok"

    /** Answers the screen that asker started; true when the user went on (ok). */
    fun answer(asker: Activity, started: ShadowActivity.IntentForResult): Boolean {
        val intent = started.intent
        val extras = intent.extras
        val handed = extras?.keySet()?.joinToString { key ->
            val value = @Suppress("DEPRECATION") extras.get(key)
            "$key=" + if (value is Parcelable) Gson().toJson(value) else value.toString()
        }
        println("   (other app's screen " + listOfNotNull(intent.`package`, intent.action).joinToString(" ") + ", handed $handed)")
        val ok = next != "cancel"
        next = "ok"
        println(if (ok) "   (user answers ok)" else "   (user leaves it with back)")
        shadowOf(asker).receiveResult(intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, if (ok) Intent() else null)
        return ok
    }

    fun show(intent: Intent) {
        val app = intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager)?.packageName ?: "no app"
        println("   (other app's screen $app ${intent.action}, handed ${intent.dataString})")
    }
}
