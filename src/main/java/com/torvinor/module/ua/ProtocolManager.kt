/*
 * Shows agreement screens as plain dialogs and builds the mainland agreement screen. DialogUIEvent
 * opens its view on the current activity and listens for the hide broadcast while shown, and close
 * tears both down. Its companion finds or registers events, reads strings, opens agreement pages
 * and runs the refusal confirmation. The element extension registers one element per id, and
 * ProtocolManager uses these to fill and show its screen. Accepting closes the screen and reports
 * no marketing choice, and refusing goes through the confirmation.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.torvinor.module.ua.view.ConfirmLayout
import com.torvinor.module.ua.view.ProtocolLayout
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.basewebview.R
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * A UI event of the agreement module shown as a dialog on the current activity; it closes on the
 * module's hide broadcast.
 */
internal class DialogUIEvent(interfaceId: String, private val content: (Activity) -> View) :
    AbstractComboUIEvent<IUILifecycle>(interfaceId) {
    override val lifecyclePresenter: IUILifecycle = IUILifecycle.NONE
    private var dialog: Dialog? = null
    private val hideReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            closeUI()
        }
    }

    override fun show() {
        // With no current activity nothing shows and no receiver is registered.
        val activity = ComboApplication.getCurrentActivity() ?: return
        val filter = IntentFilter("mihoyo_user_agreement_finish")
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver the
        // hide broadcast to it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.applicationContext.registerReceiver(hideReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.applicationContext.registerReceiver(hideReceiver, filter)
        }
        // The dialog is built on the UI thread, so show may be called from any thread; dialog
        // stays null until that runnable has run.
        activity.runOnUiThread {
            dialog = Dialog(activity).apply {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setContentView(content(activity))
                // Back presses and taps outside do not close it; it goes away through close().
                setCancelable(false)
                show()
            }
        }
    }

    override fun close() {
        // Unregistering throws when the receiver is not registered, and runCatching ignores that.
        dialog?.let { runCatching { it.context.applicationContext.unregisterReceiver(hideReceiver) } }
        dialog?.dismiss()
        // Clearing the field makes a second close do nothing.
        dialog = null
    }

    companion object {
        /** The event of an id; when none is registered yet, this dialog becomes its default. */
        fun of(interfaceId: String, content: (Activity) -> View): AbstractComboUIEvent<*> =
            try {
                ReplaceableUIManager.getInterfaceEvent(interfaceId)
            } catch (e: IllegalStateException) {
                DialogUIEvent(interfaceId, content).also { ReplaceableUIManager.registerDefaultInterfaceImpl(it) }
            }

        fun string(id: Int, vararg args: Any): String = ComboApplication.getContext().getString(id, *args)

        /** Opens an agreement page (type 1 user, 2 privacy, 3 marketing url, 4 minors, 5 third party). */
        fun openAgreement(type: Int, url: String? = null) {
            val context = ComboApplication.getCurrentActivity() ?: ComboApplication.getContext()
            val intent = Intent(context, WebActivity::class.java)
                .putExtra("agreement_type", type)
                .putExtra("marketing_agreement_url", url)
            // Starting an activity from the application context requires NEW_TASK; an activity
            // context does not.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Asks whether a refusal is meant: leaving refuses, reading again goes back to the agreement. */
        fun confirmRefuse(onRefuse: () -> Unit) {
            val confirm = of("Common.Confirm") { ConfirmLayout(it) }
            confirm.element("Notice", string(R.string.ua_confirm_notice))
            confirm.element("LeftButton", string(R.string.ua_confirm_exit)) {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                onRefuse()
            }
            // This button only closes the confirmation, so the agreement screen underneath stays
            // open.
            confirm.element("RightButton", string(R.string.ua_confirm_reread)) {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
            }
            ReplaceableUIManager.showUserInterface("Common.Confirm")
        }
    }
}

/** Registers an element of this event; ids are relative to the interface id. */
internal fun AbstractComboUIEvent<*>.element(id: String, text: String?, visible: Boolean = true, invocation: (JSONObject) -> Unit = {}) {
    elementsManager().registerElement(
        ComboElementFactory.baseElement("$interfaceId.$id", { params, _ -> invocation(params) }, text ?: "", visible, null)
    )
}

/** The agreement screen (ProtocolLayout) of the mainland flow. */
internal object ProtocolManager {
    private const val ID = "Combo.Protocol"

    fun showAgreement(uid: String?, token: String?, agreementUpdated: Boolean) {
        val event = DialogUIEvent.of(ID) { ProtocolLayout(it) }
        // Pairs each link element with its agreement type. The names below must keep the same
        // order, because index i joins the two lists.
        val links = listOf(
            "UserAgreementHyperLink" to 1, "UserPrivacyHyperLink" to 2,
            "MinorsHyperLink" to 4, "ThirdPrivacyHyperLink" to 5
        )
        val names = listOf(R.string.ua_user_agreement, R.string.ua_privacy_policy, R.string.ua_minors_policy, R.string.ua_third_privacy)
            .map { DialogUIEvent.string(it) }
        event.element("Title", DialogUIEvent.string(if (agreementUpdated) R.string.ua_protocol_title_updated else R.string.ua_protocol_title))
        event.element("Notice", ComboApplication.getContext().getString(R.string.ua_protocol_notice))
        links.forEachIndexed { i, (id, type) -> event.element(id, names[i]) { DialogUIEvent.openAgreement(type) } }
        event.element("AcceptButton", DialogUIEvent.string(R.string.ua_accept)) {
            ReplaceableUIManager.closeUserInterface(ID)
            // Mainland acceptance passes no marketing entity and false for both marketing flags.
            UserAgreementHandler.instance.onAccept(false, uid, token, null, false)
        }
        event.element("RefuseButton", DialogUIEvent.string(R.string.ua_refuse)) {
            DialogUIEvent.confirmRefuse {
                ReplaceableUIManager.closeUserInterface(ID)
                UserAgreementHandler.instance.onRefuse(uid)
            }
        }
        ReplaceableUIManager.showUserInterface(ID)
    }
}
