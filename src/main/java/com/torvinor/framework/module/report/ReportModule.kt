/*
 * Entry object of the report module. init prepares storage and workers, and setInfo and
 * reportEvents pass JSON strings to the shared ReportHandler. Dispatcher routes calls by name to
 * those two. Like ReportHandler, each member first offers the call to m__m at its own index, and
 * the indexes do not follow declaration order: moduleVersion uses 2 and init uses 3.
 */
package com.torvinor.framework.module.report

import android.app.Application
import com.torvinor.framework.module.report.db.ReportEventDao
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.tracer.ComboTracker
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ReportModule : IComboModuleInterfaceRoot {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 批量设置 参数
     */
    fun setInfo(params: String?) {
        val m__m = ReportModule.m__m
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, params)
            return
        }
        ReportHandler.instance.setInfo(params)
    }

    /**
     * 批量上报事件
     */
    fun reportEvents(params: String?) {
        val m__m = ReportModule.m__m
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, params)
            return
        }
        ReportHandler.instance.reportEvent(params)
    }

    override fun init(context: Application) {
        val m__m = ReportModule.m__m
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, context)
            return
        }
        // The event DAO gets the context first, then the persistence and report workers are
        // initialized, then ComboTracker.
        ReportEventDao.init(context)
        PersistenceWorker.init()
        ReportWorker.init()
        ComboTracker.init(context)
    }

    val moduleVersion: String
        get() {
            val m__m = ReportModule.m__m
            if (m__m != null && m__m.isRedirect(2)) {
                return m__m.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
            }
            // This string becomes logVersion in each reported event.
            return "1.0.0"
        }

    override fun setEnvironment(env: Int) {
        // Neither setEnvironment nor setLanguage has local behaviour; only a redirect does
        // anything.
        val m__m = ReportModule.m__m
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, env)
        }
    }

    override fun setLanguage(lang: String) {
        val m__m = ReportModule.m__m
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, lang)
            return
        }
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            when (functionName) {
                "set_info" -> setInfo(params)
                "report_events" -> reportEvents(params)
                else -> {
                    // Unknown names get a -10 callback only when callbackId is non-negative; with
                    // a negative id the call is ignored.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        /**
         * Every name, known or not, gets the -10 error JSON, since this module returns no values;
         * the message names the Dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
    }
}
