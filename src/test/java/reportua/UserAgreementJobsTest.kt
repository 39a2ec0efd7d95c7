/*
 * These tests invoke the agreement module through Game and work the dialog it shows. Views are
 * found by type or by visible text in the latest dialog's view tree, each click runs the main
 * looper so its handlers finish, and answers are read per call index. The first show fetches the
 * protocol version in the background, so showFirstTime waits until the stored version matches
 * UAState.major. setUp resets Game and UAState and turns the skip flag off, so each test starts
 * with a screen that will be shown.
 */
package reportua

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.torvinor.openapi.ComboApplication
import org.robolectric.Robolectric
import com.torvinor.module.ua.WebActivity
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.module.ua.view.ProtocolLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.UAState
import testsupport.Game

/** Module "user_agreement": the agreement screens, the answers the game gets, what is kept. */
@RunWith(RobolectricTestRunner::class)
class UserAgreementJobsTest {

    @Before
    fun setUp() {
        Game.reset()
        UAState.reset()
        Game.invoke("user_agreement_set_skip_flag", "false")
    }

    /**
     * single() fails if the index got no answer or more than one, so every use also checks that a
     * call was answered exactly once.
     */
    private fun ret(index: Int) = Game.answers(index).single().getJSONObject("data").getInt("ret")

    /**
     * The condition is checked before the first sleep, so one that already holds returns at once;
     * the final assert reports a 5 s timeout.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * A depth-first search that returns the first view of the given type, the root included.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    /**
     * Matches trimmed text exactly and returns the first match in depth-first order.
     */
    private fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString().trim() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Robolectric keeps the latest dialog even after it is dismissed, which the tests use to tell
     * a new dialog from the old one.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Fails through !! if the current dialog has no view with that text.
     */
    private fun click(text: String) {
        viewWithText(dialog().window!!.decorView, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first show, waiting until the server's protocol version is stored. */
    private fun showFirstTime(index: Int) {
        Game.invoke("user_agreement_show", "{}", index)
        // The first show must present the ProtocolLayout screen.
        assertNotNull(find(dialog().window!!.decorView, ProtocolLayout::class.java))
        // The version info is stored asynchronously; the later update checks compare against it.
        waitUntil { UALocalDataSourceImpl.getExternalUserAgreementInfo()?.major == UAState.major }
    }

    @Test
    fun acceptedAgreementIsNotAskedAgain() {
        showFirstTime(1)
        // Accept answers ret 0 and dismisses the dialog.
        click("Accept")
        assertEquals(0, ret(1))
        assertFalse(dialog().isShowing)
        // After acceptance, a second show answers 0 without opening a dialog, so the latest dialog
        // is still the old one.
        val shown = dialog()
        Game.invoke("user_agreement_show", "{}", 2)
        assertEquals(0, ret(2))
        assertSame(shown, dialog())
    }

    @Test
    fun declineAfterConfirmAnswersFailureAndAsksAgain() {
        showFirstTime(1)
        // The first Decline opens a confirmation, and "Read again" goes back without answering;
        // only Decline on the confirmation answers -1.
        click("Decline")
        click("Read again")
        assertTrue(Game.answers(1).isEmpty())
        click("Decline")
        click("Decline")
        assertEquals(-1, ret(1))
        val refused = dialog()
        // After a refusal, the next show opens a new dialog.
        Game.invoke("user_agreement_show", "{}", 2)
        assertNotSame(refused, dialog())
    }

    @Test
    fun newerProtocolVersionAsksAcceptedUserAgain() {
        showFirstTime(1)
        click("Accept")
        // Raising the server's major version makes the next show store the info as updated; the
        // show after that presents the update text.
        UAState.major = 2
        Game.invoke("user_agreement_show", "{}", 2)
        waitUntil { UALocalDataSourceImpl.getExternalUserAgreementInfo()?.isUpdate == true }
        Game.invoke("user_agreement_show", "{}", 3)
        assertNotNull(viewWithText(dialog().window!!.decorView, "Our agreements have been updated"))
    }

    @Test
    fun skipFlagAndBadParamsAnswerWithoutScreen() {
        // These params get ret 0, and the final null check shows that neither call opened a
        // dialog.
        Game.invoke("user_agreement_show_with_params", """{"language":"en"}""", 1)
        assertEquals(0, ret(1))
        // With the skip flag on, show answers 0 without a screen.
        Game.invoke("user_agreement_set_skip_flag", "true")
        Game.invoke("user_agreement_show", "{}", 2)
        assertEquals(0, ret(2))
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun tokenShowRecordsMarketingChoiceOnServer() {
        Game.invoke("user_agreement_show_with_token", """{"uid":"100000001","token":"t-1","country_code":"US"}""", 1)
        // The OverseaProtocolLayout dialog can appear only after the main looper has run, so the
        // test polls for it.
        waitUntil { ShadowDialog.getLatestDialog()?.let { find(it.window!!.decorView, OverseaProtocolLayout::class.java) } != null }
        val root = dialog().window!!.decorView
        // Clicks the views with these ids before accepting; the server then records ACCEPT for the
        // uid.
        listOf(12, 13, 14).forEach { root.findViewById<View>(it)!!.performClick() }
        click("Accept")
        assertEquals(0, ret(1))
        // The marketing choice reaches UAState asynchronously, keyed by uid.
        waitUntil { UAState.marketingAnswers["100000001"] == "ACCEPT" }
    }

    @Test
    fun linksOpenAgreementPagesAndHideClosesTheScreen() {
        // The privacy URL carries app_id and lang query parameters.
        val url = Game.invokeReturn("user_agreement_get_current_privacy_agreement_url")!!
        assertTrue(url, url.contains("app_id=") && url.contains("lang="))
        showFirstTime(1)
        // Walks the layout one depth level per sequence element, stopping when a level is empty,
        // and takes the first TextView whose text has a ClickableSpan.
        val notice = find(dialog().window!!.decorView, ProtocolLayout::class.java)!!.let { layout ->
            generateSequence(listOf<View>(layout)) { views -> views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<TextView>().first { (it.text as? Spanned)?.getSpans(0, it.length(), ClickableSpan::class.java)?.isNotEmpty() == true }
        }
        val text = notice.text as Spanned
        // Spans are sorted by start, so [1] is the second link in reading order; it opens
        // WebActivity with agreement_type 2.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }[1].onClick(notice)
        // The page is started from the SDK's current activity, not from the application.
        val page = shadowOf(ComboApplication.getCurrentActivity()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(2, page.getIntExtra("agreement_type", 0))
        // create() alone loads the URL into the WebView, and the test reads it back through the
        // WebView's shadow.
        val web = Robolectric.buildActivity(WebActivity::class.java, page).create().get()
        val loaded = shadowOf(find(web.window.decorView, WebView::class.java)!!).lastLoadedUrl
        assertTrue(loaded, loaded.contains("app_id=") && loaded.contains("lang="))

        // hide dismisses the dialog shown above.
        Game.invoke("user_agreement_hide")
        assertFalse(dialog().isShowing)
    }
}
