package bindpay

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import org.json.JSONObject
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LoginState
import server.StubAccount
import testsupport.Game

/** Steps the bind and pay tests share: init, a signed-in account, pages the SDK opens, waiting. */
object Flow {
    private var next = 1

    /** Waits (running the main looper) until the game got the answer of this index. */
    fun answer(index: Int, timeoutMs: Long = 10_000): JSONObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            Game.answers(index).lastOrNull()?.let { return it }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        fail("no answer for index $index; game got ${Game.messages}; server got ${Game.server().received.map { it.path }}")
        throw IllegalStateException()
    }

    /** The {ret, msg, data} part of an answer. */
    fun ret(answer: JSONObject): JSONObject = answer.getJSONObject("data")

    /** Waits until the condition holds, running the main looper meanwhile. */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /** The game's init call; the SDK must be initialised before bind and pay. */
    fun init() {
        Game.invoke("all_set_environment", "0", -1)
        Game.invoke("login_init", "{}", 900)
        val a = ret(answer(900))
        if (a.getInt("ret") != 0) fail("init failed: $a")
    }

    /** An account of the stand-in server, signed in on the SDK as a login leaves it (type 3: guest, 2: account). */
    fun signIn(type: Int): StubAccount {
        val n = next++
        val account = if (type == AccountEntity.TYPE_GUEST) LoginState.add("guest$n", null, guest = true)
        else LoginState.add("player$n@example.com", "Passw0rd!")
        val entity = AccountEntity().apply {
            uid = account.uid
            token = LoginState.newToken(account)
            this.type = type
            name = if (type == AccountEntity.TYPE_GUEST) "" else account.name
            loginAccount = name
        }
        SdkConfig.getInstance().currentAccountEntity = AccountEntityDaoImpl().saveOrUpdate(entity)
        return account
    }

    /** Clicks the first view of the page that shows this text, as the user would. */
    fun clickText(page: SdkActivity, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        val view = find(page.window.decorView) ?: run { fail("no view shows \"$text\""); return }
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next SDK page started (an SdkActivity intent), or null. */
    fun nextPage(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Opens the SDK page as the system would for the started intent. */
    fun open(intent: Intent): SdkActivity = Robolectric.buildActivity(SdkActivity::class.java, intent).setup().get()

    /** Opens the next started page whose model is this class, skipping others. */
    fun openPage(model: String, timeoutMs: Long = 10_000): SdkActivity {
        var found: Intent? = null
        until(timeoutMs) {
            var i = nextPage()
            while (i != null && found == null) {
                if (i.getStringExtra("model") == model) found = i
                i = if (found == null) nextPage() else null
            }
            found != null
        }
        return open(found!!)
    }
}
