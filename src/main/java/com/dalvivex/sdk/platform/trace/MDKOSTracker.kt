/*
 * Reports account, binding, payment and device-prompt stages as trace events. Each public track
 * method wraps its type and stage in a ComboTraceEvent subclass that carries a fixed event id and
 * name, then passes it to traceInternal. traceInternal adds the role id, account type and account
 * id before calling ComboTracker.log. Every method, private ones included, first reads m__m; when
 * it is non-null and isRedirect returns true for that method's own index (0 to 8), the method
 * passes its arguments to invocationDispatch and skips its own body. The nested companion
 * constants are the type and stage values callers pass in.
 */
package com.dalvivex.sdk.platform.trace

import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @Description os上报，支持hf
 */
object MDKOSTracker {
    @JvmField
    var m__m: RuntimeDirector? = null

    // 登陆打点
    @JvmStatic
    fun trackLogin(type: Int, stage: Int) {
        // Copied into a local because a mutable property cannot be smart-cast after a null check.
        // The public methods pass null as the second dispatch argument, while the private ones
        // pass this.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, null, type, stage)
            return
        }
        traceInternal(LoginEvent(type, stage))
    }

    // 激活打点
    @JvmStatic
    fun trackActive(stage: Int) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, null, stage)
            return
        }
        traceInternal(ActiveEvent(stage))
    }

    // 游客删除
    @JvmStatic
    fun traceVisitorDelete(stage: Int) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, null, stage)
            return
        }
        traceInternal(VisitorDeleteEvent(stage))
    }

    /**
     * Index 3; type is expected to be a BindEvent TYPE_ constant and stage one of its STAGE_
     * values.
     */
    @JvmStatic
    fun trackBind(type: Int, stage: Int) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, null, type, stage)
            return
        }
        traceInternal(BindEvent(type, stage))
    }

    /**
     * 非首端异地登录成功失败
     */
    @JvmStatic
    fun trackForeignDevice(type: Int, stage: Int) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, null, type, stage)
            return
        }
        traceInternal(ForeignDeviceEvent(type, stage))
    }

    @JvmStatic
    fun trackPay(type: Int, stage: Int) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, null, type, stage)
            return
        }
        traceInternal(PayEvent(type, stage))
    }


    /**
     * Event id 102, named "login". The TYPE_ values are not contiguous: the auto-login variants
     * use 2, 10, 11 and 13.
     */
    class LoginEvent(type: Int, stage: Int) :
        ComboTraceEvent(102, "login", type, stage) {
        companion object {

            const val TYPE_ACCOUNT = 1

            /**
             * 免登需要打点一次
             */
            const val TYPE_AUTO = 2

            const val TYPE_FACEBOOK = 3

            const val TYPE_TWITTER = 4

            const val TYPE_GOOGLE = 6

            /**
             * 免登facebook
             */
            const val TYPE_FACEBOOK_AUTO = 10

            /**
             * 免登Twitter
             */
            const val TYPE_TWITTER_AUTO = 11

            /**
             * 免登Google
             */
            const val TYPE_GOOGLE_AUTO = 13

            const val STAGE_REVEAL = 1
            const val STAGE_LOGIN = 2
            const val STAGE_LOGIN_SUCCESS = 3
            const val STAGE_LOGIN_FAILED = 4
        }
    }

    /**
     * Event id 1001, named "bind"; phone verification stages run 1 to 7 and email binding stages 8
     * to 16.
     */
    class BindEvent(type: Int, stage: Int) :
        ComboTraceEvent(1001, "bind", type, stage) {
        companion object {
            const val TYPE_ACCOUNT = 1
            const val TYPE_FOREIGN_DEVICE_NOTICE = 3
            const val STAGE_VERIFY_PHONE_REVEAL = 1
            const val STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE = 2
            const val STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE_SUCCEED = 3
            const val STAGE_VERIFY_PHONE_GET_VERIFICATION_CODE_FAILED = 4
            const val STAGE_VERIFY_PHONE = 5
            const val STAGE_VERIFY_PHONE_SUCCEED = 6
            const val STAGE_VERIFY_PHONE_FAILED = 7
            const val STAGE_BIND_EMAIL_REVEAL = 8
            const val STAGE_BIND_EMAIL_GET_VERIFICATION_CODE = 9
            const val STAGE_BIND_EMAIL_GET_VERIFICATION_CODE_SUCCEED = 10
            const val STAGE_BIND_EMAIL_GET_VERIFICATION_CODE_FAILED = 11
            const val STAGE_BIND = 12
            const val STAGE_BIND_SUCCEED = 13
            const val STAGE_BIND_FAILED = 14
            const val STAGE_BIND_CLOSE_PHONE = 15
            const val STAGE_BIND_CLOSE_EMAIL = 16
        }


    }

    /**
     * The only open event class, so it can be subclassed; event id 1008, named "pay".
     */
    open class PayEvent(type: Int, stage: Int) :
        ComboTraceEvent(1008, "pay", type, stage) {
        companion object {
            const val TYPE_GOOGLE = 2
            const val STAGE_GET_PRODUCT_DETAIL = 1
            const val STAGE_GET_PRODUCT_DETAIL_SUCCESS = 2
            const val STAGE_GET_PRODUCT_DETAIL_FAILURE = 3
            const val STAGE_PAY = 4

            /**
             * 创单成功但服务端查单回调失败
             */
            const val STAGE_PAY_FAILURE = 10

            /**
             * 创单成功且查单回调成功
             */
            const val STAGE_PAY_SUCCESS = 9

            const val STAGE_CREATE_ORDER = 6
            const val STAGE_CREATE_ORDER_SUCCESS = 7
            const val STAGE_CREATE_ORDER_FAILURE = 8
        }
    }

    /**
     * Always sends 0 as its type, so only the stage tells these reports apart; event id 103, named
     * "active".
     */
    class ActiveEvent(
        stage: Int,
    ) : ComboTraceEvent(103, "active", 0, stage) {
        companion object {
            const val STAGE_REVEAL = 1
            const val STAGE_ACTIVE = 2
            const val STAGE_ACTIVE_SUCCESS = 3
            const val STAGE_ACTIVE_FAILURE = 4
            const val STAGE_CLOSE = 5
        }
    }

    /**
     * Event id 104, named "visitorDelete"; like ActiveEvent, its type is always 0.
     */
    class VisitorDeleteEvent(
        stage: Int,
    ) : ComboTraceEvent(104,
        "visitorDelete",
        0,
        stage) {
        companion object {
            const val STAGE_DELETE_SUCCESS = 1
            const val STAGE_DELETE_FAILED = 2
        }
    }

    /**
     * Event id 1007, named "device"; the stages record which control was shown or clicked.
     */
    class ForeignDeviceEvent(
        type: Int,
        stage: Int,
    ) : ComboTraceEvent(1007,
        "device",
        type,
        stage) {
        companion object {
            const val TYPE_FOREIGN_DEVICE_LOGIN = 1

            const val STAGE_UI_REVEAL = 1
            const val STAGE_CLICK_BIND = 2

            const val STAGE_CLICK_CLOSE = 3
            const val STAGE_CLICK_BACK = 4

            const val STAGE_CLICK_NOT_REMIND = 5
        }
    }

    /**
     * Index 6, with this passed as the receiver. Every public track method ends here unless it was
     * already dispatched.
     */
    private fun traceInternal(event: ComboTraceEvent) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, event)
            return
        }

        // The account type is resolved first and may itself be dispatched at index 7. The account
        // id falls back to an empty string when accountModule() or its accountId is null.
        val accountType = getAccountType()
        ComboTracker.log(event,
            SDKData.getInstance().gameData.roleId,
            accountType,
            MHYCombo.accountModule()?.accountId ?: "")
    }

    /**
     * Returns the user's account type as text. It is empty when loginCheck is false or when
     * userData or its accountType is null. A dispatched result is cast to String, so a result of
     * any other type throws ClassCastException.
     */
    private fun getAccountType(): String {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, *ArrayHelper.EMPTY) as String
        }
        if (loginCheck()) {
            return SDKData.getInstance().userData?.accountType?.toString() ?: ""
        }
        return ""
    }

    /**
     * Index 8. A dispatched result is cast to Boolean, so a result of any other type throws
     * ClassCastException.
     */
    private fun loginCheck(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            return director.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Boolean
        }
        // True when the stored "login_status_os" preference reads false. A stored true therefore
        // makes getAccountType report an empty account type.
        return !PreferenceTools.getBoolean(ComboApplication.getContext(), "login_status_os")
    }
}
