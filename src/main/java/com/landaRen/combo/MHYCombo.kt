/*
 * Gives one entry point to the SDK modules. Each function first asks runtimeDirector whether its
 * own index, from 0 to 9, is redirected, and otherwise hands off to ComboInternal or, for
 * downloads, to ModulesManager. No state is kept here beyond runtimeDirector, so every call takes
 * its result straight from those helpers. init is the only function that combines others: it uses
 * initDispatchModule to set environment, game biz and language in that order.
 */
package com.landaren.combo

import android.text.TextUtils

import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object MHYCombo{

    /**
     * Shared by the whole object; null means every function runs its own body.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * SDK初始化接口
     * @param env   传入选择的环境
     * @param gameBiz 游戏Biz,为空时只设置环境
     * @param lang  语言
     */
    fun init(
        env: Int,
        gameBiz: String,
        lang: String
    ) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
            runtimeDirector!!.invocationDispatch(0, this, env, gameBiz, lang)
            return
        }
        // Fetched through initDispatchModule rather than directly, so a redirect on index 7 also
        // changes which module init configures.
        val dispatchModule = initDispatchModule()
        // An empty gameBiz sets only the environment, passed as text. For example, init(1, "",
        // "en") calls setEnvironmentForInit("1") and then setLanguageForInit("en"). A non-empty
        // gameBiz passes env as an Int together with it.
        if (TextUtils.isEmpty(gameBiz)) {
            dispatchModule.setEnvironmentForInit(env.toString())
        } else {
            dispatchModule.setEnvironmentAndGameBizForInit(env, gameBiz)
        }
        //语言配置,用来配置SDK优先显示的语言
        dispatchModule.setLanguageForInit(lang)
    }

    //region 1、Channel 渠道
    /**
     * 获取接入的所有渠道的管理器
     *
     * @return 接入的所有渠道的管理器
     */
    fun accountModule(): IChannelModule{
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
            runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY) as IChannelModule
        } else {
            // Declared non-null, unlike the other module getters, so a null coming back from the
            // redirect path makes the cast above throw.
            ComboInternal.accountChannelInternal()
        }
    }
    //endregion
    /**
     * 获取UA相关信息的管理器
     *
     * @return 获取UA相关信息的管理器
     */
    fun uaModule(): IUAModule? {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(2)) {
            runtimeDirector!!.invocationDispatch(
                2,
                this, *ArrayHelper.EMPTY
            ) as IUAModule?
        } else {
            ComboInternal.uaInternal() as IUAModule?
        }
    }

    //region 3、Download 下载模块
    /**
     * 下载模块
     */
    fun downloadModule(): IDownloadModule? {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(3)) {
            runtimeDirector!!.invocationDispatch(
                3,
                this, *ArrayHelper.EMPTY
            ) as IDownloadModule?
        } else {
            // Loaded from ModulesManager by the key download instead of through ComboInternal. The
            // nullable cast yields null when nothing is returned, but a value of another type
            // throws ClassCastException.
            ModulesManager.loadModule("download") as IDownloadModule?
        }
    }

    //endregion
    //region 4、Notice
    /**
     * 信息流模块
     */
    fun noticeModule(): INoticeModule? {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(4)) {
            runtimeDirector!!.invocationDispatch(4, this, *ArrayHelper.EMPTY) as INoticeModule?
        } else {
            ComboInternal.noticeInternal() as INoticeModule?
        }
    }

    /**
     * 分享相关
     */
    fun shareModule(): IShareModule? {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(5)) {
            runtimeDirector!!.invocationDispatch(
                5,
                this, *ArrayHelper.EMPTY
            ) as IShareModule?
        } else {
            ComboInternal.shareInternal()
        }
    }

    /**
     * 获取各种Info信息
     */
    fun info(): IInfoModule? {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(6)) {
            runtimeDirector!!.invocationDispatch(
                6,
                this, *ArrayHelper.EMPTY
            ) as IInfoModule?
        } else {
            ComboInternal.info()
        }
    }

    /**
     * 初始化调度模块
     */
    fun initDispatchModule(): IInitDispatchModule {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(7)) {
            runtimeDirector!!.invocationDispatch(
                7,
                this, *ArrayHelper.EMPTY
            ) as IInitDispatchModule
        } else {
            ComboInternal.initDispatchModule()
        }
    }

    /**
     * 注册调用拦截器
     * @param interceptor 调用拦截器
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(8)) {
            runtimeDirector!!.invocationDispatch(8, this, interceptor)
            return
        }
        // This object keeps no copy of the interceptor, so all registration state lives in
        // ComboInternal.
        ComboInternal.registerInvokeInterceptor(interceptor)
    }

    /**
     * 注册回调拦截器
     * @param interceptor 回调拦截器
     */
    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(9)) {
            runtimeDirector!!.invocationDispatch(9, this, interceptor)
            return
        }
        // Forwards the callback interceptor unchanged. As with invoke interceptors, any redirect
        // on index 9 replaces this registration entirely.
        ComboInternal.registerCallbackInterceptor(interceptor)
    }
}
