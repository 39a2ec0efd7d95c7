/*
 * Forwards a combo UI's show, hide and update events as JSON strings through UIEventNotify, and
 * routes returning actions back to element invocations. Each element registered with
 * ProxyElementsManager is wrapped in a ProxyComboElement that carries an action index. The
 * serialized message exposes that index as action_index, and invokeWithActionIndex later resolves
 * the index back to the stored invocation. It adapts the INormalCallback result to the caller's
 * IInvokeCallback. The manager's ConcurrentHashMap, keyed by element id, is the shared state.
 * Elements must be registered before they can appear in a message or be invoked.
 */
package com.landaren.combo.plugin.ui

import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.INormalCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * 通过 bridge 转发 UI 事件，元素的 invocation 通过 action_index 查找调用
 */
class BridgeProxyUIEvent(interfaceId: String) : AbstractComboUIEvent<IUILifecycle>(interfaceId, ProxyElementsManager(interfaceId)) {

    /**
     * Each read builds a new anonymous presenter whose onCreate and onDestroy do nothing.
     */
    override val lifecyclePresenter: IUILifecycle
        get() = object : IUILifecycle {
            override fun needTraceUIStack(): Boolean {
                // Returns false only for these four exact interface ids, so "Common.Toast" gives
                // false and "Common.Dialog" gives true.
                return !setOf("Common.Toast", "Common.Loading", "Common.LoadingToast", "Login.SuccessTip").contains(interfaceId)
            }

            override fun onCreate() = Unit
            override fun onDestroy() = Unit
        }

    override fun show() {
        // Sends every registered element under this UI's name, not just changed ones.
        UIEventNotify.notifyShowEvent(proxyElementsManager().toTransferMessage())
    }

    override fun close() {
        UIEventNotify.notifyHideEvent(proxyElementsManager().toTransferMessage())
    }

    /**
     * The action is the action_index from an earlier message, and a null params becomes an empty
     * JSON object. For an unknown index, it logs an error and returns without ever calling the
     * callback.
     */
    fun invokeWithActionIndex(action: Int, params: String?, callback: IInvokeCallback) {
        val invocation = proxyElementsManager().findInvocationByActionIndex(action)
            ?: return LogUtils.e("ui_event didn't find invocation with index:$action")

        invocation(JSONObject(params ?: "{}"), object : INormalCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            override fun onFailed(code: Int, e: Exception) {
                // Passes an empty string when the exception has no message.
                callback.callback(code, e.message ?: "")
            }
        })
    }

    override fun updateUI(elements: List<ComboElement>) {
        // Elements whose id was never registered are silently left out of the message.
        UIEventNotify.notifyUpdateEvent(proxyElementsManager().toTransferMessage(elements))
    }

    private fun proxyElementsManager(): ProxyElementsManager {
        // Relies on the base class returning the manager given to its constructor, otherwise the
        // cast throws.
        return elementsManager() as ProxyElementsManager
    }

    // 用于传输的元素，通过 action_index 找到对应的 invocation
    private class ProxyComboElement(
        @SerializedName("action_index")
        val actionId: Int,
        realComboElement: ComboElement,
    ) :
        ComboElement(realComboElement.id) {
        @SerializedName("hint_text")
        override var hintText: String? = null

        @SerializedName("is_check")
        override var isChecked: Boolean = false

        /**
         * Copies a snapshot of the real element at registration, and later changes reach it only
         * through updateUI.
         */
        init {
            invocation = realComboElement.invocation
            text = realComboElement.text
            visible = realComboElement.visible
            hintText = realComboElement.hintText
            isChecked = realComboElement.isChecked
        }
    }

    private class ProxyElementsManager(val interfaceId: String) : IElementsManager {

        /**
         * Indices start at 1 and rise per registration, and re-registering an id replaces its
         * wrapper with a new index.
         */
        private val idGenerator = AtomicInteger(1)
        private val elements = ConcurrentHashMap<String, ProxyComboElement>()

        override fun registerElement(element: ComboElement) {
            // The id must begin with the interface id, so under "Login.Dialog" the id
            // "Login.Dialog.ok" passes and "Other.ok" throws.
            if (!element.id.startsWith(interfaceId)) {
                throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
            }
            elements[element.id] = ProxyComboElement(idGenerator.getAndIncrement(), element)
        }

        override fun getElement(elementId: String): ComboElement {
            return elements[elementId] ?: throw RuntimeException("cannot found.")
        }

        override fun elements(): List<ComboElement> {
            return emptyList()
        }

        fun findInvocationByActionIndex(actionIndex: Int): ((JSONObject, INormalCallback?) -> Unit)? {
            // Linear scan over all wrappers that returns the first one with a matching index, or
            // null.
            return elements.values.find { it.actionId == actionIndex }?.invocation
        }

        fun toTransferMessage(): String {
            val transferModel = TransferModel()
            transferModel.uiName = interfaceId
            // Element order follows ConcurrentHashMap iteration, not registration order.
            elements.forEach { transferModel.elements.add(it.value) }
            return GsonUtils.toString(transferModel)
        }

        fun toTransferMessage(elementsNeedUpdate: List<ComboElement>): String {
            val transferModel = TransferModel()
            transferModel.uiName = interfaceId
            elementsNeedUpdate.forEach {
                val element = elements[it.id]
                // Mutates the stored wrapper in place, so later show and close messages also carry
                // these values.
                element?.invocation = it.invocation
                element?.text = it.text
                element?.visible = it.visible
                element?.hintText = it.hintText
                element?.isChecked = it.isChecked
                element?.let { proxyElement -> transferModel.elements.add(proxyElement) }
            }
            return GsonUtils.toString(transferModel)
        }

        /**
         * Serializes as {"event_name": ..., "element_data": [...]}.
         */
        private class TransferModel {
            @SerializedName("event_name")
            var uiName: String = ""

            @SerializedName("element_data")
            val elements = ArrayList<ComboElement>()
        }
    }
}
