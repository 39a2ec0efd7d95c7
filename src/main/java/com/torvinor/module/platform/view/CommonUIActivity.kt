package com.torvinor.module.platform.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The screen of one of the SDK's own UI events ("interface_id" extra): it shows the event's
 * elements; a button runs its element's invocation and closes the event.
 */
abstract class CommonUIActivity : Activity() {
    protected lateinit var interfaceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        interfaceId = intent.getStringExtra("interface_id") ?: ""
        (ReplaceableUIManager.getInterfaceEvent(interfaceId) as? BaseActivityComboUIEvent<*>)?.activity = this
        window.setBackgroundDrawable(ColorDrawable(0x80000000.toInt()))
        setContentView(FrameLayout(this).apply {
            addView(createContent(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
    }

    abstract fun createContent(): View

    protected fun text(elementId: String): String = ReplaceableUIManager.getInterfaceEvent(interfaceId).findElementById(elementId).text ?: ""

    /** Runs the element's invocation, then closes the event (which ends this screen). */
    protected fun click(elementId: String) {
        ReplaceableUIManager.getInterfaceEvent(interfaceId).findElementById(elementId).invocation(JSONObject(), null)
        ReplaceableUIManager.closeUserInterface(interfaceId)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        ReplaceableUIManager.getInterfaceEvent(interfaceId).onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        ReplaceableUIManager.getInterfaceEvent(interfaceId).onDestroyed()
    }
}

/** The SDK's own "Common.Alert": notice, confirm button and (when visible) close button. */
class AlertActivity : CommonUIActivity() {
    override fun createContent(): View {
        val event = ReplaceableUIManager.getInterfaceEvent(interfaceId)
        val layout = EnsureTipsLayout(this, text("Common.Alert.Notice"), text("Common.Alert.ConfirmButton"))
        layout.closeButton.visibility = if (event.findElementById("Common.Alert.CloseButton").visible) View.VISIBLE else View.GONE
        layout.ensureButton.setOnClickListener { click("Common.Alert.ConfirmButton") }
        layout.closeButton.setOnClickListener { click("Common.Alert.CloseButton") }
        return layout
    }
}

/** The SDK's own "Common.Confirm": notice, left and right buttons. */
class ConfirmActivity : CommonUIActivity() {
    override fun createContent(): View {
        val layout = EnsureTwoBtnLayout(this, text("Common.Confirm.Notice"), text("Common.Confirm.LeftButton"), text("Common.Confirm.RightButton"))
        layout.setBackgroundColor(Color.TRANSPARENT)
        layout.leftCallback = { click("Common.Confirm.LeftButton") }
        layout.rightCallback = { click("Common.Confirm.RightButton") }
        return layout
    }
}
