/*
 * Records numbered tracking events for registration, login, activation, binding, verification,
 * real-name, payment and restriction flows, and passes each one to ComboTracker.log. Each nested
 * class fixes the numeric id and name of one event family and takes a stage, and sometimes a type,
 * from the caller. Ready-made register, active, visitor-delete and bind events are exposed as
 * properties, while the trace* methods build events on demand. Every public entry point ends in
 * traceInternal, which adds the role and account details. Each property and method first asks m__m
 * whether its own index (0 to 30, one per member) is redirected, and runs its local body only when
 * it is not.
 */
package com.torvinor.module.platform.trace

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * The only mutable state here is m__m. The event properties are built once when the object
 * initialises, so an unredirected getter hands every caller the same instance.
 */
object MDKTracker {
    // Hotfix hook; when set, redirected members are dispatched through it
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Registration events always pass type 1, so a stage alone tells them apart. For example,
     * REGISTER_REQUEST_FAILED is RegisterEvent(7), which becomes ComboTraceEvent(101, "register",
     * 1, 7).
     */
    class RegisterEvent(stage: Int) : ComboTraceEvent(101, "register", 1, stage)

    /**
     * Login is the one family whose trace path can carry an extra map. Callers mix a TYPE_* with a
     * STAGE_* from this companion. For example, traceLogin(TYPE_CAPTCHA, STAGE_CAPTCHA_SUCCESS)
     * builds ComboTraceEvent(102, "login", 1, 3).
     */
    class LoginEvent(type: Int, stage: Int) : ComboTraceEvent(102, "login", type, stage) {
        companion object {
            const val STAGE_REVEAL = 1

            const val TYPE_CAPTCHA = 1
            const val TYPE_ACCOUNT = 2

            /**
             * Stages 2 to 8 follow a captcha step, then a login step, each with a success and a
             * failed outcome, and then an auth stage.
             */
            const val STAGE_CAPTCHA = 2
            const val STAGE_CAPTCHA_SUCCESS = 3
            const val STAGE_CAPTCHA_FAILED = 4
            const val STAGE_LOGIN = 5
            const val STAGE_LOGIN_SUCCESS = 6
            const val STAGE_LOGIN_FAILED = 7
            const val STAGE_LOGIN_AUTH = 8
            /**
             * The type numbers are not contiguous. They jump from 4 to 10, so neither range checks
             * nor array indexing can assume a dense range.
             */
            const val TYPE_AUTO = 3
            const val TYPE_TAPTAP = 4
            const val TYPE_MYS_AUTH = 10
        }
    }

    /**
     * Activation and visitor-delete events both pass type 0, so stage is their only distinguishing
     * value.
     */
    class ActiveEvent(stage: Int) : ComboTraceEvent(103, "active", 0, stage)

    class VisitorDeleteEvent(stage: Int) : ComboTraceEvent(104, "visitorDelete", 0, stage)

    /**
     * Binding uses type 1 and the same seven-stage order as registration: reveal, captcha, captcha
     * success/failed, request, request success/failed.
     */
    class BindEvent(stage: Int) : ComboTraceEvent(1001, "bind", 1, stage)

    /**
     * Verification type and stage are independent arguments, so any TYPE_* may be paired with
     * either the email or the phone stage block.
     */
    class VerifyEvent(type: Int, stage: Int) : ComboTraceEvent(1003, "verify", type, stage) {
        companion object {
            const val TYPE_NEW_DEVICE = 1
            const val TYPE_SAFE_MOBILE = 2

            /**
             * Email stages 1 to 7 form one sequence: reveal, captcha, captcha success, captcha
             * failed, verify, verify success, verify failed.
             */
            const val STAGE_EMAIL_REVEAL = 1
            const val STAGE_EMAIL_CAPTCHA = 2
            const val STAGE_EMAIL_CAPTCHA_SUCCESS = 3
            const val STAGE_EMAIL_CAPTCHA_FAILED = 4
            const val STAGE_EMAIL_VERIFY = 5
            const val STAGE_EMAIL_VERIFY_SUCCESS = 6
            const val STAGE_EMAIL_VERIFY_FAILED = 7

            /**
             * Phone stages repeat the email sequence shifted by 7. For example, STAGE_EMAIL_VERIFY
             * (5) corresponds to STAGE_PHONE_VERIFY (12).
             */
            const val STAGE_PHONE_REVEAL = 8
            const val STAGE_PHONE_CAPTCHA = 9
            const val STAGE_PHONE_CAPTCHA_SUCCESS = 10
            const val STAGE_PHONE_CAPTCHA_FAILED = 11
            const val STAGE_PHONE_VERIFY = 12
            const val STAGE_PHONE_VERIFY_SUCCESS = 13
            const val STAGE_PHONE_VERIFY_FAILED = 14
        }
    }

    /**
     * Real-name events have three sub-flows: phone verification, email verification and the final
     * request. They all share id 1004 and the name "realname".
     */
    class RealNameEvent(type: Int, stage: Int) : ComboTraceEvent(1004, "realname", type, stage) {
        companion object {

            const val TYPE_REALNAME = 1
            const val TYPE_MODIFY_REALNAME = 2
            const val TYPE_REALPEOPLE_REALNAME = 3

            const val STAGE_REVEAL = 1

            /**
             * Phone stages 2 to 8 and email stages 9 to 15 use the same seven-step order, so each
             * email stage is the matching phone stage plus 7.
             */
            const val STAGE_PHONE_VERIFY_REVEAL = 2
            const val STAGE_PHONE_CAPTCHA = 3
            const val STAGE_PHONE_CAPTCHA_SUCCESS = 4
            const val STAGE_PHONE_CAPTCHA_FAILED = 5
            const val STAGE_PHONE_VERIFY = 6
            const val STAGE_PHONE_VERIFY_SUCCESS = 7
            const val STAGE_PHONE_VERIFY_FAILED = 8

            const val STAGE_EMAIL_VERIFY_REVEAL = 9
            const val STAGE_EMAIL_CAPTCHA = 10
            const val STAGE_EMAIL_CAPTCHA_SUCCESS = 11
            const val STAGE_EMAIL_CAPTCHA_FAILED = 12
            const val STAGE_EMAIL_VERIFY = 13
            const val STAGE_EMAIL_VERIFY_SUCCESS = 14
            const val STAGE_EMAIL_VERIFY_FAILED = 15

            /**
             * Stages 16 to 18 cover the real-name request itself and its two outcomes.
             */
            const val STAGE_REALNAME_REQUEST = 16
            const val STAGE_REALNAME_REQUEST_SUCCESS = 17
            const val STAGE_REALNAME_REQUEST_FAILED = 18
        }
    }

    /**
     * Type is always 1 here, which matches TYPE_REALPEOPLE. That is why traceRealPeople takes only
     * a stage.
     */
    class RealPeopleEvent(stage: Int) : ComboTraceEvent(1010, "realuser", 1, stage) {
        companion object {
            const val TYPE_REALPEOPLE = 1

            const val STAGE_VIEW = 1
            const val STAGE_AGREEMENT = 2
            const val STAGE_START_VERIFY = 3
            const val STAGE_ALISDK_INVOKE = 4
            const val STAGE_ALISDK_VERIFY_PASS = 5

            /**
             * Stages 6 to 14 mix outcomes with dialog, back, continue and web-page actions. They
             * are single markers, not a reveal/request/result chain like the other families.
             */
            const val STAGE_VERIFY_SUCCESS = 6
            const val STAGE_VERIFY_FAILED = 7
            const val STAGE_ALISDK_ID_ERROR = 8
            const val STAGE_BACK_DIALOG = 9
            const val STAGE_BACK = 10
            const val STAGE_CONTINUE_DIALOG = 11
            const val STAGE_CONTINUE_LOGIN = 12
            const val STAGE_WEB_RULE = 13
            const val STAGE_WEB_HELP = 14
        }
    }

    /**
     * Pay is the only family that passes a fifth value, failCode, to ComboTraceEvent. It defaults
     * to "" when no failure code is given.
     */
    class PayEvent(type: Int, stage: Int, failCode: String = "") :
        ComboTraceEvent(1008, "pay", type, stage, failCode) {
        companion object {
            /**
             * TYPE_NONE (0) fills the type slot for stages reached before any payment channel is
             * chosen.
             */
            const val TYPE_NONE = 0
            const val TYPE_ALIPAY = 1
            const val TYPE_WECHAT = 2
            const val TYPE_HUABEI = 3

            /**
             * For example, tracePay(TYPE_WECHAT, STAGE_CREATE_ORDER_FAILED, code) builds
             * ComboTraceEvent(1008, "pay", 2, 8, code).
             */
            const val STAGE_FETCH_PRICE = 1
            const val STAGE_FETCH_PRICE_SUCCESS = 2
            const val STAGE_FETCH_PRICE_FAILED = 3
            const val STAGE_PAY_INTERFACE = 4
            const val STAGE_COUNTER_REVEAL = 5
            const val STAGE_CREATE_ORDER = 6
            const val STAGE_CREATE_ORDER_SUCCESS = 7
            const val STAGE_CREATE_ORDER_FAILED = 8
            const val STAGE_PAY_SUCCESS = 9
            const val STAGE_PAY_FAILED = 10
            const val STAGE_PAY_CHANNEL_CREATE_ORDER = 11
            const val STAGE_PAY_CHANNEL_START_CHANNEL_PAY = 12
        }
    }

    class RestrictionEvent(type: Int, stage: Int) :
        ComboTraceEvent(1020, "restriction", type, stage) {
        companion object {
            /**
             * Both restriction types share stages 1 to 4.
             */
            const val TYPE_PAY_LIMIT = 1
            const val TYPE_PLAY_TIME_LIMIT = 2

            const val STAGE_SHOW_ALTER = 1
            const val STAGE_CLICK_CLOSE = 2
            const val STAGE_CLICK_PAY_CONTINUE = 3
            const val STAGE_CLICK_PAY_CONTINUE_AND_NO_MORE_TIP = 4
        }
    }

    /**
     * Every property getter follows the same pattern: read m__m once into a local, test its own
     * index, and if redirected, return invocationDispatch's result cast to the event class. The
     * cast throws ClassCastException if the dispatch returns any other type.
     */
    val REGISTER_REVEAL: RegisterEvent = RegisterEvent(1)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(0) == true) {
                // Non-static members pass this as the receiver. The @JvmStatic members below pass
                // null instead.
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                // The unredirected path returns the backing field, the instance created at object
                // initialisation.
                field
            }
        }


    val REGISTER_CAPTCHA: RegisterEvent = RegisterEvent(2)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(1) == true) {
                runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }

    @JvmStatic
    val REGISTER_CAPTCHA_SUCCESS: RegisterEvent = RegisterEvent(3)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(2) == true) {
                runtimeDirector.invocationDispatch(2, null, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }

    @JvmStatic
    val REGISTER_CAPTCHA_FAILED: RegisterEvent = RegisterEvent(4)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(3) == true) {
                runtimeDirector.invocationDispatch(3, null, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }

    val REGISTER_REQUEST: RegisterEvent = RegisterEvent(5)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(4) == true) {
                runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }


    val REGISTER_REQUEST_SUCCESS: RegisterEvent = RegisterEvent(6)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(5) == true) {
                runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }


    val REGISTER_REQUEST_FAILED: RegisterEvent = RegisterEvent(7)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(6) == true) {
                runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as RegisterEvent
            } else {
                field
            }
        }

    // active

    val ACTIVE_REVEAL: ActiveEvent = ActiveEvent(1)
        get() {
            // Indices continue after the register block: active uses 7 to 11, visitor-delete 12 to
            // 13 and bind 14 to 20. No two members share an index.
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(7) == true) {
                runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY) as ActiveEvent
            } else {
                field
            }
        }


    val ACTIVE_REQUEST: ActiveEvent = ActiveEvent(2)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(8) == true) {
                runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as ActiveEvent
            } else {
                field
            }
        }


    val ACTIVE_REQUEST_SUCCESS: ActiveEvent = ActiveEvent(3)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(9) == true) {
                runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY) as ActiveEvent
            } else {
                field
            }
        }


    val ACTIVE_REQUEST_FAILED: ActiveEvent = ActiveEvent(4)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(10) == true) {
                runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as ActiveEvent
            } else {
                field
            }
        }

    val ACTIVE_CLOSE: ActiveEvent = ActiveEvent(5)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(11) == true) {
                runtimeDirector.invocationDispatch(11, this, *ArrayHelper.EMPTY) as ActiveEvent
            } else {
                field
            }
        }

    // visitorDelete

    val VISITOR_DELETE_SUCCESS: VisitorDeleteEvent = VisitorDeleteEvent(1)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(12) == true) {
                runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY) as VisitorDeleteEvent
            } else {
                field
            }
        }


    val VISITOR_DELETE_FAILED: VisitorDeleteEvent = VisitorDeleteEvent(2)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(13) == true) {
                runtimeDirector.invocationDispatch(13, this, *ArrayHelper.EMPTY) as VisitorDeleteEvent
            } else {
                field
            }
        }

    // bind

    val BIND_REVEAL: BindEvent = BindEvent(1)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(14) == true) {
                runtimeDirector.invocationDispatch(14, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_CAPTCHA: BindEvent = BindEvent(2)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(15) == true) {
                runtimeDirector.invocationDispatch(15, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_CAPTCHA_SUCCESS: BindEvent = BindEvent(3)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(16) == true) {
                runtimeDirector.invocationDispatch(16, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_CAPTCHA_FAILED: BindEvent = BindEvent(4)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(17) == true) {
                runtimeDirector.invocationDispatch(17, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_REQUEST: BindEvent = BindEvent(5)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(18) == true) {
                runtimeDirector.invocationDispatch(18, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_REQUEST_SUCCESS: BindEvent = BindEvent(6)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(19) == true) {
                runtimeDirector.invocationDispatch(19, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    val BIND_REQUEST_FAILED: BindEvent = BindEvent(7)
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(20) == true) {
                runtimeDirector.invocationDispatch(20, this, *ArrayHelper.EMPTY) as BindEvent
            } else {
                field
            }
        }

    /**
     * trace accepts any prebuilt event, such as the properties above, and logs it with an empty
     * ext map.
     */
    @JvmStatic
    fun trace(event: ComboTraceEvent) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(21) == true) {
            // The redirected path returns nothing to the caller, so whatever invocationDispatch
            // produces is discarded.
            runtimeDirector.invocationDispatch(21, null, event)
        } else {
            traceInternal(event)
        }
    }

    /**
     * This overload forwards the caller's ext map unchanged to ComboTracker.log.
     */
    @JvmStatic
    fun traceLogin(type: Int, stage: Int, ext: HashMap<String, Any>) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(22) == true) {
            runtimeDirector.invocationDispatch(22, null, type, stage, ext)
        } else {
            traceInternal(LoginEvent(type, stage), ext)
        }
    }

    /**
     * A fresh empty HashMap is passed explicitly, so a call without ext behaves like the map
     * overload given an empty map.
     */
    @JvmStatic
    fun traceLogin(type: Int, stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(23) == true) {
            runtimeDirector.invocationDispatch(23, null, type, stage)
        } else {
            traceInternal(LoginEvent(type, stage), HashMap())
        }
    }

    /**
     * No validation is done: any type and stage integers are wrapped as-is, including values
     * outside the companion's constants.
     */
    @JvmStatic
    fun traceVerify(type: Int, stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(24) == true) {
            runtimeDirector.invocationDispatch(24, null, type, stage)
        } else {
            traceInternal(VerifyEvent(type, stage))
        }
    }

    @JvmStatic
    fun traceRealName(type: Int, stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(25) == true) {
            runtimeDirector.invocationDispatch(25, null, type, stage)
        } else {
            traceInternal(RealNameEvent(type, stage))
        }
    }

    /**
     * The caller supplies only the stage, because RealPeopleEvent fixes the type.
     */
    @JvmStatic
    fun traceRealPeople(stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(26) == true) {
            runtimeDirector.invocationDispatch(26, null, stage)
        } else {
            traceInternal(RealPeopleEvent(stage))
        }
    }

    /**
     * Without redirection, this overload calls the three-argument tracePay with "". That gives the
     * three-argument version's own redirect check (index 28) a chance to run too.
     */
    @JvmStatic
    fun tracePay(type: Int, stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(27) == true) {
            runtimeDirector.invocationDispatch(27, null, type, stage)
        } else {
            tracePay(type, stage, "")
        }
    }

    /**
     * failCode is passed to PayEvent unchanged. An empty string is the default meaning no failure
     * code.
     */
    @JvmStatic
    fun tracePay(type: Int, stage: Int, failCode: String = "") {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(28) == true) {
            runtimeDirector.invocationDispatch(28, null, type, stage, failCode)
        } else {
            traceInternal(PayEvent(type, stage, failCode))
        }
    }

    /**
     * A restriction type and stage from RestrictionEvent's companion are combined into id 1020.
     */
    @JvmStatic
    fun traceRestriction(type: Int, stage: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(29) == true) {
            runtimeDirector.invocationDispatch(29, null, type, stage)
        } else {
            traceInternal(RestrictionEvent(type, stage))
        }
    }

    /**
     * This is the single sink for every trace method. Its ext default is a new empty map per call,
     * so no map is shared between events.
     */
    private fun traceInternal(event: ComboTraceEvent, ext: HashMap<String, Any> = HashMap()) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(30) == true) {
            // It is private and non-static, so it dispatches with this as the receiver, unlike the
            // public @JvmStatic methods.
            runtimeDirector.invocationDispatch(30, this, event, ext)
        } else {
            // Identity fields are read at log time, not when the event is built. The role id comes
            // from SDKData's gameData. The account type and id fall back to "" when
            // accountModule() returns null, so events are still logged before any account module
            // is available.
            ComboTracker.log(
                event,
                SDKData.getInstance().gameData.roleId,
                MHYCombo.accountModule()?.getAccountType() ?: "",
                MHYCombo.accountModule()?.getAccountId() ?: "",
                ext
            )
        }
    }
}
