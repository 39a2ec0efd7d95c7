/*
 * Routes calls that arrive by name to dispatch modules, and sends their results back over the
 * transfer bridge. An asynchronous call goes through invoke. It parses the name into an InvokePath
 * and hands an Invocation to the first entry of invokeInterceptors. The built-in interceptor added
 * in init looks the module up in ModulesManager.dispatchers() and calls it. It stays at the tail
 * because every registration inserts before the last slot. Results come back through the callback
 * chain, whose built-in tail sends them to the receiver over the bridge. invokeReturn is a
 * synchronous path that skips both chains.
 */
package com.landaren.combo.framework

import android.os.Handler
import android.os.Looper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.base.InvokePath
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IPayPlatformModuleInternal
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.interf.IWebViewModule
import org.json.JSONObject

object ComboInternal {

    /**
     * Ordered chain for invoke, where index 0 runs first; the built-in dispatcher added in init
     * must remain the last element.
     */
    private val invokeInterceptors = arrayListOf<IInvokeInterceptor>()

    /**
     * Ordered chain for results; DefaultInvokeCallback starts it at index 0, and the built-in
     * bridge sender stays last.
     */
    private val callbackInterceptors = arrayListOf<ICallbackInterceptor>()

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    init {
        // 这里添加一个拦截器负责默认的逻辑
        invokeInterceptors.add(object : IInvokeInterceptor {
            // Built-in tail of the invoke chain: it never calls proceed, and a missing module is
            // only logged, so that call is dropped with no callback.
            override fun intercept(invocation: Invocation) {
                val invokePath = invocation.invokePath
                val dispatchModule = ModulesManager.dispatchers()[invokePath.moduleName]
                if (dispatchModule == null) {
                    LogUtils.e("combo_invoke cannot found module:${invokePath.moduleName}")
                }

                dispatchModule?.invoke(
                    invokePath.methodName,
                    invokePath.params,
                    invokePath.index
                )
            }
        })
        callbackInterceptors.add(object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                val transferBridge = TransferBridgeFactory.loadITransferBridge()
                transferBridge.sendMessage(
                    "MiHoYoSDK",
                    "OnGetInvokeResponse",
                    JSONObject().apply {
                        // The index lets the receiver match the response to its request, and data
                        // holds the result map already serialized to a JSON string. For example,
                        // code 0, message "ok" and null data give data as
                        // "{\"ret\":0,\"msg\":\"ok\",\"data\":{}}" (key order may vary), since
                        // Gson writes a plain Any() as {}.
                        putOpt("index", invokeResult.invokeIndex)
                        putOpt("data", GsonUtils.toString(hashMapOf(
                            "ret" to invokeResult.returnCode,
                            "msg" to invokeResult.returnMessage,
                            // data 为空时给一个兜底的非空对象
                            "data" to (invokeResult.data ?: Any())
                        )))
                    }.toString()
                )
            }
        })
    }

    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        // Inserting at size - 1 puts the new interceptor just before the built-in tail, so later
        // registrations run after earlier ones but before dispatch; with only the default present
        // this inserts at 0.
        invokeInterceptors.add(invokeInterceptors.size - 1, interceptor)
    }

    /**
     * Lambda form: the wrapper always calls invocation.proceed() after the lambda returns, so the
     * lambda itself never decides whether proceed is called.
     */
    fun registerInvokeInterceptor(interceptor: (Invocation) -> Unit) {
        invokeInterceptors.add(invokeInterceptors.size - 1, object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {
                interceptor(invocation)
                invocation.proceed()
            }
        })
    }


    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        callbackInterceptors.add(callbackInterceptors.size - 1, interceptor)
    }

    fun registerCallbackInterceptor(interceptor: (InvokeResult) -> Unit) {
        callbackInterceptors.add(callbackInterceptors.size - 1, object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                interceptor(invokeResult)
                invokeResult.proceed()
            }
        })
    }

    fun invoke(invokeFuncName: String?, params: String?, index: Int) {
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            return
        }
        // A null params becomes an empty string; index travels inside the InvokePath to the
        // module's invoke.
        val invokePath = InvokePath.fromPath(invokeFuncName, params ?: "", index)

        LogUtils.d("combo_invoke invoke: $invokeFuncName[$params] $index")
        // The chain starts at position 0, which holds the first registered interceptor, or the
        // built-in dispatcher when none is registered.
        val invocation = Invocation(invokePath, invokeInterceptors, 0)
        invokeInterceptors[0].intercept(invocation)
    }

    /**
     * Synchronous variant: no interceptors run, failures come back as a JSON string with ret "-10"
     * instead of through a callback, and on success the module's return value is passed back
     * unchanged.
     */
    fun invokeReturn(invokeFuncName: String?, params: String?): String? {
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $invokeFuncName found in combo.\"}"
        }
        val invokePath = InvokePath.fromPath(invokeFuncName, params)
        val dispatchModule = ModulesManager.dispatchers()[invokePath.moduleName]
        if (dispatchModule == null) {
            LogUtils.e("combo_invoke cannot found module:${invokePath.moduleName}")
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $invokeFuncName found in combo.cannot found module ${invokePath.moduleName}\"}"
        }
        return dispatchModule.invokeReturn(
            invokePath.methodName,
            invokePath.params
        )
    }

    /**
     * Exposed so DefaultInvokeCallback starts result chains on the same list that registrations
     * modify.
     */
    internal fun getCallbackInterceptors() = callbackInterceptors

    fun accountChannelInternal(): IChannelModule {
        // Non-null cast: throws if loadModule yields null or another type; the nullable accessors
        // below return null for a missing module but still throw on a wrong type.
        return ModulesManager.loadModule("login") as IChannelModule
    }

    fun uaInternal(): IUAModuleInternal? {
        return ModulesManager.loadModule("user_agreement") as IUAModuleInternal?
    }

    fun pushInternal(): IPushModuleInternal? {
        return ModulesManager.loadModule("push") as IPushModuleInternal?
    }

    fun noticeInternal(): INoticeInternal? {
        return ModulesManager.loadModule("notice") as INoticeInternal?
    }

    fun webViewInternal(): IWebViewModule? {
        return ModulesManager.loadModule("webview") as IWebViewModule?
    }

    fun shareInternal(): IShareModule? {
        return ModulesManager.loadModule("share") as IShareModule?
    }

    fun info(): IInfoModule {
        return ModulesManager.loadModule("info") as IInfoModule
    }

    fun initDispatchModule(): IInitDispatchModule {
        return ModulesManager.loadModule("all") as IInitDispatchModule
    }

    fun payPlatformInternal(): IPayPlatformModuleInternal? {
        return ModulesManager.loadModule("pay") as IPayPlatformModuleInternal?
    }

}
