/*
 * Holds the client configuration map that drives data reporting. init loads the last saved raw
 * response from preferences. pullClientConfig later fetches a fresh one asynchronously and, on
 * success, replaces the map, notifies registered callbacks, updates the report utility and saves
 * the raw text for the next init. In both paths only the "vals" entry is kept; when it is missing,
 * the previous map stays in place.
 */
package com.landaren.combo.config

import android.content.Context
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import java.util.concurrent.CopyOnWriteArrayList

class ComboProdConfig {
    interface IConfigReadyCallback {
        fun whenReady(config: Map<String, Any?>)
    }

    /**
     * The map is replaced as a whole, not edited, so a reference a callback received earlier keeps
     * its old contents.
     */
    var config : Map<String, Any?> = mutableMapOf()

    /**
     * A copy-on-write list lets callbacks register or unregister while a success handler is
     * iterating it.
     */
    private val configReadyCallbacks = CopyOnWriteArrayList<IConfigReadyCallback>()

    fun init(context: Context) {
        val configString = PreferenceTools.getString(context, "combo_client_config")
        val json = GsonUtils.toMaps<Any?>(configString)
        // When nothing is stored or "vals" is absent, this keeps the current map, which is empty
        // on the first run.
        config = json?.get("vals") as Map<String, Any?>? ?: config
        ComboDataReportUtils.setConfig(config)
    }

    fun pullClientConfig(context: Context, gameBiz: String) {
        ComboNetClient.default().requestWithUrlId("comboConfigCenter")
                .withRequestConfig(PullClientConfigRequestConfig(gameBiz = gameBiz))
                .enqueue(object : ComboResponseCallback<Any?>() {
                    override fun onSuccess(response: Any?) {
                        // A null response changes nothing: callbacks are not called and nothing is
                        // saved.
                        response?.let {
                            val content =it.toString()
                            val json =  GsonUtils.toMaps<Any?>(content)
                            config =  json?.get("vals") as Map<String, Any?>? ?: config

                            for (callback in configReadyCallbacks) {
                                callback.whenReady(config)
                            }
                            ComboDataReportUtils.setConfig(config)
                            // Saved only after the callbacks run, so the next init starts from
                            // this same content.
                            PreferenceTools.saveString(context, "combo_client_config", content)
                        }
                    }

                    override fun onFailure(errCode: Int, t: Throwable?) {
                        // On failure the current config and the saved text are left unchanged.
                        LogUtils.w("pullClientConfig error with:${errCode} ${t?.message}")
                    }
                })
    }


    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks.add(callback)
    }

    fun unregisterConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks.remove(callback)
    }

    fun boxConfig() {

    }
}
