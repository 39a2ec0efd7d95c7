package testsupport

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.landaren.combo.bridge.ITransferBridge
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.framework.ComboInternal
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.util.Collections

/**
 * The game's side for tests: a game activity, the game's bridge handed to the SDK the way the
 * engine's bridge does it (init -> TransferBridgeFactory), and calls through ComboInternal.
 * The manifest's ComboApplication has already started the SDK when a test runs.
 * A path is "<module>_<function>" as ComboForUnreal passes it, e.g. "launch_open_url",
 * "user_agreement_show", "login_login" (see InvokePath). Messages are kept per test.
 */
object Game {
    private val received = Collections.synchronizedList(mutableListOf<Triple<String, String, String>>())
    private var installedFor: Application? = null

    /** Every sendMessage(obj, method, msg) the game got since the test began (or reset). */
    val messages: List<Triple<String, String, String>> get() = synchronized(received) { received.toList() }

    private class GameBridge : ITransferBridge {
        private lateinit var activity: Activity

        override fun init(activity: Activity) {
            this.activity = activity
            TransferBridgeFactory.setITransferBridge(this)
        }

        override fun sendMessage(gameObject: String, funcName: String, message: String) {
            received.add(Triple(gameObject, funcName, message))
        }

        override fun currentActivity(): Activity = activity
    }

    /** Once per test (per application): the game activity, the bridge and the stub server. */
    private fun install() {
        val app = RuntimeEnvironment.getApplication()
        if (installedFor === app) return
        installedFor = app
        received.clear()
        server()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.setGameActivity(activity)
        GameBridge().init(activity)
    }

    fun invoke(path: String, params: String = "{}", index: Int = 1) {
        install()
        ComboInternal.invoke(path, params, index)
        idle()
    }

    fun invokeReturn(path: String, params: String = "{}"): String? {
        install()
        return ComboInternal.invokeReturn(path, params).also { idle() }
    }

    /** The OnGetInvokeResponse messages for index, each with its "data" string parsed. */
    fun answers(index: Int): List<JSONObject> {
        idle()
        return messages.filter { it.second == "OnGetInvokeResponse" }
            .map { JSONObject(it.third) }
            .filter { it.optInt("index", Int.MIN_VALUE) == index }
            .onEach { o -> o.optString("data").takeIf { it.startsWith("{") }?.let { o.put("data", JSONObject(it)) } }
    }

    fun server(): StubServer = StubServer.ensureStarted()

    fun reset() {
        install()
        received.clear()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
