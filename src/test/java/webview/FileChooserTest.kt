/*
 * Checks that a page's file request opens the SDK's FileChooserView sheet and that each row of the
 * sheet answers the page's ValueCallback. chooseFile opens a named web view through the game's
 * init, load and show calls. It runs frames so the dialog is attached, then calls the web view's
 * chrome client directly with a fixed image input. Picking a row starts an activity for result on
 * the game activity, and the tests feed results back through TorviNor.onActivityResult.
 */
package webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.torvinor.framework.TorviNor
import com.torvinor.support.basewebview.FileChooserView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.freshWebViews
import testsupport.settle

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    private lateinit var activity: Activity
    /**
     * One entry per call of callback, in call order; a cancelled choice adds null.
     */
    private val answers = mutableListOf<Array<Uri>?>()
    private val callback = ValueCallback<Array<Uri>> { answers.add(it) }

    /** What a page's image file input asks for. */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    @Before
    fun setUp() {
        activity = freshWebViews()
    }

    /** Opens a web view through the game's calls and has its page ask for a file; returns the sheet. */
    private fun chooseFile(): FileChooserView {
        MiHoYoWebview.init(activity, "files")
        MiHoYoWebview.load("files", "http://127.0.0.1:18321/web/demo.html")
        MiHoYoWebview.show("files")
        settle()
        val webView = MiHoYoWebview.get("files").contentWebView.webView
        // A true return means the client kept the callback and must call it itself, so each answer
        // has to show up later in answers.
        assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, callback, params))
        settle()
        // Searched from the web view's root view, so the sheet may sit anywhere in that window;
        // the cast fails the test when none is found.
        return find(webView.rootView) { it is FileChooserView } as FileChooserView
    }

    /**
     * Depth-first, each view before its children and children by index, so the first match in that
     * order is returned.
     */
    private fun find(v: View, cond: (View) -> Boolean): View? =
        if (cond(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cond) } }

    /** The sheet's row or button that shows the text. */
    private fun press(sheet: FileChooserView, text: String) {
        val label = find(sheet) { it is TextView && it.text == text }!!
        (if (label.hasOnClickListeners()) label else label.parent as View).performClick()
        settle()
    }

    @Test
    fun photosPicksAnImageAndTheGamesResultAnswersThePage() {
        val sheet = chooseFile()
        assertTrue(sheet.isShown)
        press(sheet, "Photos")
        assertNull(sheet.parent)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        val uri = Uri.parse("content://media/external/images/1")
        // A result under another request code must be ignored, and a repeat of the right one must
        // not answer twice, so answers ends with exactly one entry.
        TorviNor.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, Intent().setData(Uri.parse("content://other")))
        TorviNor.onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        TorviNor.onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(1, answers.size)
        assertArrayEquals(arrayOf(uri), answers[0])
    }

    @Test
    fun cameraAnswersItsSavedPhotoAndCancelAnswersNull() {
        press(chooseFile(), "Camera")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val photo = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The result has no data, so the page must get the output URI that the SDK put in the
        // capture intent.
        TorviNor.onActivityResult(started.requestCode, Activity.RESULT_OK, null)
        val sheet = chooseFile()
        press(sheet, "Cancel")
        assertNull(sheet.parent)
        assertEquals(2, answers.size)
        assertArrayEquals(arrayOf(photo), answers[0])
        assertNull(answers[1])
    }
}
