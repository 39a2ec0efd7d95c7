/*
 * Drives the SDK's share module through Game.invoke and checks two things: the answer sent back
 * for each call index, and the activity the call starts. share() invokes "share_share" and takes
 * the next started activity from the Robolectric application shadow. answer() polls with waitFor
 * until that index has an answer, then reads its "data" object. For platform 8 link shares, the
 * started intent is built into a real activity, so the test can see the intent it starts for a
 * result and feed a result back. Game is reset before each test so earlier answers do not leak in.
 */
package psa

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Game
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test rather
     * than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Game.reset()

    /**
     * Waits because the answer can arrive after invoke returns; takes the last answer for the
     * index, so a reused index yields the newest one.
     */
    private fun answer(index: Int): JSONObject {
        waitFor { Game.answers(index).isNotEmpty() }
        return Game.answers(index).last().getJSONObject("data")
    }

    /**
     * Returns null when the call started no activity; callers that need a screen apply !!
     * themselves.
     */
    private fun share(params: String, index: Int): Intent? {
        Game.invoke("share_share", params, index)
        return shadowOf(app).nextStartedActivity
    }

    /** The Facebook share screen for intent, shown and handing its content to the Facebook app. */
    @Suppress("UNCHECKED_CAST")
    private fun facebookScreen(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun usableChannelsFollowShareConfig() {
        // Compared as the exact string the module returns, so both order and formatting of the
        // list matter.
        assertEquals("[4,8,11,15,16,17]", Game.invokeReturn("share_usable_share_channel"))
    }

    @Test
    fun linkToFacebookAnswersSuccessOrCancel() {
        // Type 3 with a url is the link case; the url is checked below inside the ShareLinkContent
        // the screen passes on.
        val link = """{"platform":8,"type":3,"title":"Event","content":"Join","url":"https://example.org/event"}"""
        val screen = facebookScreen(share(link, 3)!!)
        // The share screen itself starts the next activity for a result, with the ShareDialog
        // action and the content as an extra.
        val toFacebook = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ShareDialog.ACTION_SHARE, toFacebook.intent.action)
        val content = toFacebook.intent.getParcelableExtra<ShareLinkContent>(ShareDialog.EXTRA_CONTENT)!!
        assertEquals("https://example.org/event", content.contentUrl)
        // RESULT_OK with an empty Intent is answered with ret 0.
        shadowOf(screen).receiveResult(toFacebook.intent, Activity.RESULT_OK, Intent())
        assertEquals(0, answer(3).getInt("ret"))

        // A second share under a fresh index shows that RESULT_CANCELED with no data intent is
        // answered with ret -2.
        val again = facebookScreen(share(link, 4)!!)
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(-2, answer(4).getInt("ret"))
    }

    @Test
    fun textToFacebookIsUnsupported() {
        // Plain text (type 1) to platform 8 is refused, and the answer carries ret -1 and a
        // message naming the platform.
        share("""{"platform":8,"type":1,"content":"hello"}""", 5)
        val a = answer(5)
        assertEquals(-1, a.getInt("ret"))
        assertTrue(a.getString("msg").startsWith("share failed because of unsupported platform(8)"))
    }

    @Test
    fun imageToTwitterOpensTheComposer() {
        // The image only has to exist as a file under cacheDir; its 100 bytes 0..99 are arbitrary
        // content.
        val image = File(app.cacheDir, "shot.png").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val params = JSONObject().put("platform", 4).put("type", 2).put("content", "my team")
            .put("images", JSONArray().put(image.absolutePath)).toString()
        Game.invoke("share_share", params, 6)
        // Success is answered as soon as the composer intent is started, before the test looks at
        // it.
        assertEquals(0, answer(6).getInt("ret"))
        val composer = shadowOf(app).nextStartedActivity
        // "my team" is percent-encoded into the text parameter, with the space as %20, and url
        // stays empty because the params had none.
        assertEquals("https://twitter.com/intent/tweet?text=my%20team&url=", composer.dataString)
    }

    @Test
    fun hoyolabAnswersNotInstalledUntilItIs() {
        val post = """{"platform":15,"type":1,"title":"Guide","content":"Read this"}"""
        // With no activity registered for the scheme used below, the answer is ret -3.
        Game.invoke("share_share", post, 7)
        assertEquals(-3, answer(7).getInt("ret"))

        val pm = shadowOf(app.packageManager)
        val hoyolab = ComponentName("com.landaren.hoyolab", "com.landaren.hoyolab.ShareActivity")
        // Registers an activity with a VIEW filter for that scheme, after which the same post
        // answers ret 0.
        pm.addActivityIfNotPresent(hoyolab)
        pm.addIntentFilterForActivity(hoyolab, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("hoyolab") })
        Game.invoke("share_share", post, 8)
        assertEquals(0, answer(8).getInt("ret"))
    }

    @Test
    fun badRequestsAnswerFailure() {
        // An unknown platform number gets the same message as parameters that fail to parse.
        share("""{"platform":99,"type":1,"content":"x"}""", 9)
        assertEquals("share failed | parameters are not the type of json", answer(9).getString("msg"))
        share("""{"platform":8,"type":2,"content":"x"}""", 10)
        // Type 2 without an "images" array fails with "image empty" rather than an
        // unsupported-platform message.
        assertEquals("share failed | image empty", answer(10).getString("msg"))
        // the community app's own platform is not in this build
        share("""{"platform":12,"type":1,"content":"x"}""", 11)
        // Only the prefix is checked, so any text after the platform number is allowed.
        assertTrue(answer(11).getString("msg").startsWith("share failed because of unsupported platform(12)"))
    }
}
