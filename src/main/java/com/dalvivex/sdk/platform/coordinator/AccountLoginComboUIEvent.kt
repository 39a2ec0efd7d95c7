/*
 * Builds the "Login.OverseaAccountLogin" screen. It owns a lazily created AccountLoginPresenter,
 * and its companion registers the screen's close, input, link, login and third-party login
 * elements with the elements manager of the event that ReplaceableUIManager holds under that key.
 * Each element's handler first asks the hotfix RuntimeDirector in m__m whether to redirect. If so,
 * it forwards by slot index; if not, it calls the presenter, LoginManager or ReplaceableUIManager
 * itself. prepareUI asks getPresenter for a presenter once, and every element handler it registers
 * closes over that same instance.
 */
package com.dalvivex.sdk.platform.coordinator

import android.os.Bundle
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.login.AccountLoginPresenter
import com.dalvivex.sdk.platform.module.login.LoginManager

/**
 * Subclasses are registered under the same key string passed to the base constructor, which is the
 * key getPresenter and prepareUI look up.
 */
abstract class AccountLoginComboUIEvent :
    AbstractComboUIEvent<AccountLoginPresenter>("Login.OverseaAccountLogin") {


    /**
     * The presenter is built and onCreate is run on the first read of value, not when the event is
     * constructed. Later reads return the same instance, so onCreate runs at most once per event
     * object.
     */
    val lifecyclePresenterLazy: Lazy<AccountLoginPresenter> =
        lazy {
            val presenter = AccountLoginPresenter()
            presenter.onCreate()
            presenter
        }

    /**
     * Unless slot 0 is redirected, returns the lazy presenter. Repeated reads on one event
     * therefore yield one shared presenter.
     */
    override val lifecyclePresenter: AccountLoginPresenter get() {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as AccountLoginPresenter
        } else {
            lifecyclePresenterLazy.value
        }
    }


    companion object {
        /**
         * Returns the registered event's presenter when the event under
         * "Login.OverseaAccountLogin" is an AccountLoginComboUIEvent. Otherwise it falls back to a
         * presenter that is not stored anywhere.
         */
        fun getPresenter(): AccountLoginPresenter {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as AccountLoginPresenter
            }
            val interfaceEvent =
                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
            // The is check is false for null as well as for other event types, so both cases take
            // the fallback branch.
            return if (interfaceEvent is AccountLoginComboUIEvent) {
                interfaceEvent.lifecyclePresenter
            } else {
                // A new presenter, with onCreate already called, is built on every call that
                // reaches here. Two such calls give two separate presenters.
                AccountLoginPresenter().also {
                    it.onCreate()
                }
            }
        }


        /**
         * Registers every element for the login screen in a fixed order: the six fixed elements
         * first, then the optional third-party buttons. The presenter is resolved before any
         * element is registered.
         */
        fun prepareUI() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                return
            }
            val interfaceEvent =
                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
            // Elements are registered on the manager of the event currently held under the key, so
            // prepareUI depends on that lookup result.
            val elementsManager = interfaceEvent.elementsManager()
            // Fetched once here and captured by the login, guest and third-party handlers below,
            // so they all act on this single instance.
            val presenter = getPresenter()
            // The close handler closes the screen and then calls loginCancel on LoginManager.
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.CloseButton",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        } else {
                            // Closing happens before the cancel call; reordering changes which
                            // runs first if either one has side effects on the other.
                            ReplaceableUIManager.closeUserInterface("Login.OverseaAccountLogin")
                            LoginManager.getInstance().loginCancel()
                        }
                        Unit
                    },
                    "",
                    true,
                    null
                )
            )
            // Apart from the redirect path, the account field's handler does nothing. The typed
            // account is instead read from the login button's payload.
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.AccountInput",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        }
                        Unit
                    },
                    "",
                    true,
                    OSTools.getString("oversea_input_account")
                )
            )
            // Like the account field, this handler only acts when redirected. Its last argument is
            // the text looked up with the key "input_password".
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.PasswordInput",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        }
                        Unit
                    },
                    "",
                    true,
                    OSTools.getString("input_password")
                )
            )

            // Opens LoginManager.showWeb with the forget-password URL from MDKOverSeaDomain,
            // titled with the same "forget_pwd" string that labels the element.
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.ForgetPasswordButton",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        } else {
                            LoginManager.getInstance()
                                .showWeb(
                                    MDKOverSeaDomain.getForgetUrl(),
                                    OSTools.getString("forget_pwd")
                                )
                            Unit
                        }
                    },
                    OSTools.getString("forget_pwd"),
                    true, null
                )
            )
            // Same pattern as the forget-password element, but using the register URL and the
            // "register_now" string.
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.RegisterButton",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        } else {
                            LoginManager.getInstance()
                                .showWeb(
                                    MDKOverSeaDomain.getRegisterUrl(),
                                    OSTools.getString("register_now")
                                )
                            Unit
                        }
                    },
                    OSTools.getString("register_now"),
                    true, null
                )
            )
            // This is the only element given a sixth argument, 2000L.
            elementsManager.registerElement(
                ComboElementFactory.baseElement(
                    "Login.OverseaAccountLogin.LoginButton",
                    { jsonObject, callback ->
                        val runtimeDirector = m__m
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(
                                0,
                                this,
                                jsonObject,
                                callback
                            )
                        } else {
                            // Pulls "account" and "password" from the click payload. A missing
                            // payload, a missing key or a non-String value each becomes null
                            // through ?. and as?, so check can receive nulls rather than a thrown
                            // exception.
                            presenter.check(
                                jsonObject?.get("account") as? String,
                                jsonObject?.get("password") as? String
                            )
                        }
                        Unit
                    },
                    OSTools.getString("enter_game"),
                    true, null,
                    2000L
                )
            )
            // The platform list decides which of the four optional buttons exist. Each code is
            // tested on its own, so any subset, including none, can be registered.
            val loginPlatforms = CoordinatorUtils.calculateLoginPlatforms()
            // The "ts" code adds the guest button, whose handler calls presenter.guestLogin.
            if (loginPlatforms.contains("ts")) {
                elementsManager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.OverseaAccountLogin.GuestLoginButton",
                        { jsonObject, callback ->
                            val runtimeDirector = m__m
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(
                                    0,
                                    this,
                                    jsonObject,
                                    callback
                                )
                            } else {
                                // Guest login runs on the presenter captured at the top of
                                // prepareUI, not on a freshly fetched one.
                                presenter.guestLogin()
                            }
                            Unit
                        },
                        OSTools.getString("guest"),
                        true,
                        null
                    )
                )
            }
            // The "gl" code adds the Google button.
            if (loginPlatforms.contains("gl")) {
                elementsManager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.OverseaAccountLogin.GoogleLoginButton",
                        { jsonObject, callback ->
                            val runtimeDirector = m__m
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(
                                    0,
                                    this,
                                    jsonObject,
                                    callback
                                )
                            } else {
                                // The Google, Facebook and Twitter buttons share handleOnClick and
                                // differ only in the code passed: 4, 5 and 6 here.
                                presenter.handleOnClick(4)
                            }
                            Unit
                        },
                        OSTools.getString("Google"),
                        true,
                        null
                    )
                )
            }
            // The "fb" code adds the Facebook button, which passes 5 to handleOnClick.
            if (loginPlatforms.contains("fb")) {
                elementsManager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.OverseaAccountLogin.FacebookLoginButton",
                        { jsonObject, callback ->
                            val runtimeDirector = m__m
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(
                                    0,
                                    this,
                                    jsonObject,
                                    callback
                                )
                            } else {
                                presenter.handleOnClick(5)
                            }
                            Unit
                        },
                        OSTools.getString("facebook"),
                        true,
                        null
                    )
                )
            }
            // The "tw" code adds the Twitter button, which passes 6 to handleOnClick.
            if (loginPlatforms.contains("tw")) {
                elementsManager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.OverseaAccountLogin.TwitterLoginButton",
                        { jsonObject, callback ->
                            val runtimeDirector = m__m
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(
                                    0,
                                    this,
                                    jsonObject,
                                    callback
                                )
                            } else {
                                presenter.handleOnClick(6)
                            }
                            Unit
                        },
                        OSTools.getString("twitter"),
                        true,
                        null
                    )
                )
            }
        }

        // Hotfix hook: when set, redirected calls are dispatched through it instead of running here.
        @JvmField
        var m__m: RuntimeDirector? = null


        /**
         * The getter and setter are redirected separately, through slots 2 and 3.
         */
        var pendingBundle: Bundle? = null
            get() {
                val runtimeDirector = m__m
                // When the director is absent or slot 2 is not redirected, the stored backing
                // field is returned.
                if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
                    return field
                }
                return runtimeDirector.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as Bundle?
            }
            set(value) {
                val runtimeDirector = m__m
                // A redirected set leaves the backing field untouched. A later non-redirected get
                // then returns the value stored before that set.
                if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, value)
                } else {
                    field = value
                }
            }
    }
}
