/*
 * Drives module "ui" from the game and checks both ways an event can go. When the game has
 * replaced an event, the SDK sends OnShowUI with element data and leaves the call unanswered until
 * ui_invoke names an action index. Otherwise the SDK opens its own activity or dialog, and clicks
 * on its views answer the original call. Helpers read recorded messages and answers, start the
 * activity the SDK asked for, and find views by their text by walking the view tree. tearDown
 * unregisters both replacements, so one test's replacement does not reroute another's alerts.
 */
package platform

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvivex.sdk.platform.UIEventCoordinator
import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent
import com.dalvivex.sdk.platform.coordinator.ConfirmComboUIEvent
import com.dalvivex.sdk.platform.coordinator.IAlertAction
import com.dalvivex.sdk.platform.coordinator.IConfirmAction
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.module.platform.view.ConfirmActivity
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.Game

/** Module "ui" and the common UI events (alert, confirm, toast) it and the coordinator show. */
@RunWith(RobolectricTestRunner::class)
class PlatformUiTest {

    @Before
    fun setUp() {
        Game.reset()
    }

    @After
    fun tearDown() {
        listOf("Common.Alert", "Common.Confirm").forEach { ReplaceableUIManager.unregisterReplaceInterfaceImpl(it) }
    }

    /**
     * Called after clicks, so work posted to the main looper runs before answers are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The UI events the game received (show/close/update) with their elements by id. */
    private fun uiEvents(method: String): List<JSONObject> =
        Game.messages.filter { it.first == "MiHoYoSDKUIEvent" && it.second == method }.map { JSONObject(it.third) }

    /**
     * Indexes element_data by each element's id; where ids repeat, the last element wins.
     */
    private fun elements(event: JSONObject): Map<String, JSONObject> {
        val array = event.getJSONArray("element_data")
        return (0 until array.length()).map { array.getJSONObject(it) }.associateBy { it.getString("id") }
    }

    /**
     * single() throws unless exactly one answer came for the index; returns its data.ret.
     */
    private fun code(index: Int): Int = Game.answers(index).single().getJSONObject("data").getInt("ret")

    /** Starts the screen the SDK asked for, as Android would. */
    private fun <T : android.app.Activity> started(type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each call gets the next activity
        // the SDK started.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // setup() runs create, start and resume with the SDK's intent, so the activity reads its
        // extras as it would on a device.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /**
     * Matches any TextView, not only buttons; first() throws when no view shows exactly this text.
     */
    private fun button(root: View, text: String): View = views(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    @Test
    fun gameReplacesTheAlertAndAnswersItsButtons() {
        Game.invoke("ui_replace", """{"event_name":"Common.Alert"}""", 1)
        assertEquals(0, code(1))

        Game.invoke("ui_show_alert", """{"notice":"Server busy","confirm_text":"OK","has_close":false}""", 2)
        val shown = uiEvents("OnShowUI").single()
        assertEquals("Common.Alert", shown.getString("event_name"))
        val byId = elements(shown)
        assertEquals("Server busy", byId.getValue("Common.Alert.Notice").getString("text"))
        assertFalse(byId.getValue("Common.Alert.CloseButton").getBoolean("visible"))
        // The show call stays unanswered until the game invokes an action.
        assertTrue(Game.answers(2).isEmpty())

        // The index is read from the element data, not hard-coded, so the test follows whatever
        // index the SDK assigns.
        val confirm = byId.getValue("Common.Alert.ConfirmButton").getInt("action_index")
        Game.invoke("ui_invoke", """{"event_name":"Common.Alert","action_index":$confirm}""", 3)
        assertEquals(0, code(3))
        // Invoking the action answers both the invoke call and the pending show call with ret 0.
        assertEquals(0, code(2))

        // An index no element has is not answered at all.
        Game.invoke("ui_invoke", """{"event_name":"Common.Alert","action_index":9999}""", 4)
        assertTrue(Game.answers(4).isEmpty())
    }

    @Test
    fun invokingAnEventTheGameDidNotReplaceFails() {
        Game.invoke("ui_restore", """{"event_name":"Common.Alert"}""", 1)
        Game.invoke("ui_show_alert", """{"notice":"n","confirm_text":"OK"}""", 2)
        Game.invoke("ui_invoke", """{"event_name":"Common.Alert","action_index":1}""", 3)
        // Without a replacement, invoke has nothing to act on and answers -1.
        assertEquals(-1, code(3))
        Game.invoke("ui_no_such", "{}", 4)
        // An unknown method name answers -10.
        assertEquals(-10, code(4))
    }

    @Test
    fun sdkAlertScreenAnswersConfirmAndClose() {
        Game.invoke("ui_show_alert", """{"notice":"Update ready","confirm_text":"Got it","has_close":true}""", 5)
        val alert = started(AlertActivity::class.java)
        val root = alert.window.decorView
        // Finds the notice text, which works because button() matches any TextView.
        assertNotNull(button(root, "Update ready"))
        assertTrue(UIStack.peek()?.eventId() == "Common.Alert")

        button(root, "Got it").performClick()
        idle()
        assertEquals(0, code(5))
        assertTrue(alert.isFinishing)

        Game.invoke("ui_show_alert", """{"notice":"Again","confirm_text":"OK","has_close":true}""", 6)
        val second = started(AlertActivity::class.java)
        // The close button shows the multiplication sign; closing answers ret 1, where confirm
        // answered 0.
        button(second.window.decorView, "\u00D7").performClick()
        idle()
        assertEquals(1, code(6))
    }

    @Test
    fun sdkConfirmScreenAnswersLeftAndRight() {
        Game.invoke("ui_show_confirm", """{"notice":"Delete?","left_text":"No","right_text":"Yes"}""", 7)
        val confirm = started(ConfirmActivity::class.java)
        // The right-hand button answers 0 and finishes the screen.
        button(confirm.window.decorView, "Yes").performClick()
        idle()
        assertEquals(0, code(7))
        assertTrue(confirm.isFinishing)

        Game.invoke("ui_show_confirm", """{"notice":"Delete?","left_text":"No","right_text":"Yes"}""", 8)
        val again = started(ConfirmActivity::class.java)
        again.onBackPressed()
        // Back is ignored: the screen stays open, and since code(8) needs a single answer, back
        // sent none.
        assertFalse(again.isFinishing)
        button(again.window.decorView, "No").performClick()
        idle()
        // The left-hand button answers 1.
        assertEquals(1, code(8))
    }

    @Test
    fun toastShowsTheGamesMessage() {
        Game.invoke("ui_show_toast", """{"message":"Saved"}""", 9)
        assertEquals(0, code(9))
        // The SDK's toast is a plain text toast or one with its own text view.
        val text = ShadowToast.getTextOfLatestToast() ?: (ShadowToast.getLatestToast().view as? TextView)?.text?.toString()
        assertEquals("Saved", text)
    }

    @Test
    fun coordinatorDialogsRunTheirActions() {
        // Registered first, so the common events are handled when the SDK dialogs below are shown.
        UIEventCoordinator.instance.registerGeneralUIFlow()
        val seen = mutableListOf<String>()
        AlertComboUIEvent.showAlertUI("Guests are full", "OK", true, object : IAlertAction {
            override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) { seen.add("close") }
            override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) { seen.add("confirm") }
            override fun onBackPressed() { seen.add("back") }
        })
        // These are dialogs, not activities, so they are taken from ShadowDialog.
        val alert = ShadowDialog.getLatestDialog() as EnsureTipsDialog
        // true as the third argument shows the close button.
        assertEquals(View.VISIBLE, alert.layout.closeButton.visibility)
        alert.layout.ensureButton.performClick()
        assertFalse(alert.isShowing)

        ConfirmComboUIEvent.showConfirmUI("Leave?", "Stay", "Leave", object : IConfirmAction {
            override fun onCancel() { seen.add("cancel") }
            override fun onConfirm() { seen.add("leave") }
        })
        val confirm = ShadowDialog.getLatestDialog() as EnsureTwoBtnDialog
        // Called directly rather than through a click; the left side runs onCancel.
        confirm.layout.leftCallback()
        // Back on the registered confirm event also runs onCancel, giving the second "cancel".
        ReplaceableUIManager.getInterfaceEvent("Common.Confirm").onBackPressed()
        // Order matters: confirm from the alert, then cancel from the left button, then cancel
        // from back; the alert's close and back never fired.
        assertEquals(listOf("confirm", "cancel", "cancel"), seen)

        // The loading toast shows its notice until closed.
        ReplaceableUIManager.showUserInterface("Common.LoadingToast")
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        ReplaceableUIManager.closeUserInterface("Common.LoadingToast")
        assertFalse(loading.isShowing)
        assertNotNull(ComboApplication.getCurrentActivity())
    }
}
