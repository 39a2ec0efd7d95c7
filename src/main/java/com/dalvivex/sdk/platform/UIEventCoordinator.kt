/*
 * Registers default handlers for shared UI events (a loading dialog, an alert, a two-button
 * confirm and a plain toast) and for the login screens with ReplaceableUIManager, and attaches
 * back-key listeners to several of them. Every method and accessor first asks a RuntimeDirector
 * whether its member index is redirected; if so, it hands the call and its arguments to
 * invocationDispatch and skips its own body. registerGeneralUIFlow and registerLoginUIFlow each
 * register their handlers, prepare the events and then look events up by id to attach listeners.
 * Those lookups come after the registrations in the same method.
 */
package com.dalvivex.sdk.platform

import android.view.View
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dialog.ProgressDialog
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent
import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent
import com.dalvivex.sdk.platform.coordinator.CommonLoadingToastUIEvent
import com.dalvivex.sdk.platform.coordinator.CommonLoadingUIEvent
import com.dalvivex.sdk.platform.coordinator.ConfirmComboUIEvent
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.coordinator.LoginSuccessUIEvent
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager
import org.json.JSONObject

/**
 * Keeps no state of its own. Callers reach it through the companion's instance property.
 */
class UIEventCoordinator {

    companion object {

        /**
         * Checked by the four register methods at indexes 0 to 3, in declaration order. While it
         * is null, each method runs its own body.
         */
        @JvmField
        var runtimeDirector : RuntimeDirector? = null

        /**
         * Used only by the instance accessor: index 0 for the getter and index 1 for the setter.
         */
        @JvmField
        var instanceRuntimeDirector : RuntimeDirector? = null

        /**
         * Created eagerly. When redirected, the getter returns the dispatch result cast to
         * UIEventCoordinator, so a non-coordinator result throws ClassCastException. A redirected
         * setter returns without storing the value.
         */
        var instance: UIEventCoordinator = UIEventCoordinator()
            get() {
                if (instanceRuntimeDirector != null && instanceRuntimeDirector!!.isRedirect(0)) {
                    return instanceRuntimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY) as UIEventCoordinator
                }


                return field
            }
            set(value) {
                if (instanceRuntimeDirector != null && instanceRuntimeDirector!!.isRedirect(1)) {
                    instanceRuntimeDirector!!.invocationDispatch(1, this, value)
                    return
                }


                field = value
            }

    }

    /**
     * Only the four handlers registered here and the two listeners attached at the end are
     * affected. Calling it again registers new handler objects and adds new listeners.
     */
    fun registerGeneralUIFlow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }


        // Loading-dialog handler. Its own runtimeDirector maps index 0 to the dismissDialog
        // getter, 1 to its setter, 2 to show and 3 to close.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:CommonLoadingToastUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            // Holds the dialog opened by the last show so that close can dismiss it. Every read
            // and write in show and close goes through this accessor, so redirection applies to
            // them as well.
            var dismissDialog : ProgressDialog? = null
                get() {
                    if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                        return runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ProgressDialog?
                    }


                    return field
                }
                set(value) {
                    if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                        runtimeDirector!!.invocationDispatch(1, this, value)
                        return
                    }


                    field = value
                }

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(2)) {
                    runtimeDirector!!.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                    return
                }


                // Dismisses any previous dialog before making a new one, so repeated show calls do
                // not pile up dialogs. A thrown exception is logged and swallowed, so the new
                // dialog is still created.
                try {
                    if (dismissDialog != null) {
                        dismissDialog?.dismiss()
                    }
                } catch (e: Exception) {
                    LogUtils.e(e.toString())
                }

                // With no current activity, nothing is shown and dismissDialog keeps its previous
                // value.
                val activity = ComboApplication.getCurrentActivity()
                if (activity != null) {
                    dismissDialog = ProgressDialog(activity)
                    val notice = findElementById("Common.LoadingToast.Notice")
                    // Uses the notice element's text if it is non-null. Otherwise it falls back to
                    // OSTools.getString("loading").
                    dismissDialog?.setLoadingText(notice.text ?: OSTools.getString("loading"))
                    dismissDialog?.show()
                }
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(3)) {
                    runtimeDirector!!.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                    return
                }


                // Dismisses only a showing dialog whose owner activity is null or not finishing.
                // For example, a showing dialog whose owner is finishing is not dismissed, though
                // the reference is still dropped below.
                if (dismissDialog != null) {
                    if (dismissDialog != null && dismissDialog!!.isShowing) {
                        val ownerActivity = dismissDialog?.ownerActivity
                        if (dismissDialog == null || ownerActivity == null || !ownerActivity.isFinishing) {
                            dismissDialog!!.dismiss()
                        }
                    }
                }
                // Cleared in every case, so the next close without a show does nothing.
                dismissDialog = null
            }

        })

        // Alert handler with index 0 for show and 1 for close. Apart from its check, close has no
        // body, so the dialog closes only through its two button listeners.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:AlertComboUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                // Elements are fetched through CoordinatorUtils, while the loading and toast
                // handlers use their own findElementById.
                val btnClose = CoordinatorUtils.getElementById("Common.Alert.CloseButton")
                val btnConfirm = CoordinatorUtils.getElementById("Common.Alert.ConfirmButton")
                val labelMessage = CoordinatorUtils.getElementById("Common.Alert.Notice")

                // Built from the notice text and the confirm button's text, passed as they are,
                // null included.
                val dialog = EnsureTipsDialog(ComboApplication.getCurrentActivity(),labelMessage.text,btnConfirm.text)
                dialog.setEnsureListener(object : View.OnClickListener {

                    var runtimeDirector : RuntimeDirector? = null

                    override fun onClick(v: View) {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, v)
                            return
                        }


                        // The dialog is dismissed first, and then the confirm element's invocation
                        // runs with an empty JSONObject and null.
                        dialog.dismiss()
                        btnConfirm.invocation.invoke(JSONObject(), null)
                    }
                })
                dialog.setCloseListener(object : View.OnClickListener {

                    var runtimeDirector : RuntimeDirector? = null

                    override fun onClick(v: View) {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, v)
                            return
                        }


                        // The close button does the same with the close element's invocation.
                        dialog.dismiss()
                        btnClose.invocation.invoke(JSONObject(), null)
                    }
                })
                // Not cancelable, so only the two buttons close it. The close element's visible
                // flag is passed to setCloseable.
                dialog.setCancelable(false)
                dialog.setCloseable(btnClose.visible)
                dialog.show()
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


            }

        })

        // Confirm handler, indexed like the alert. Here a null text becomes "" before the dialog
        // is built.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:ConfirmComboUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                val btnLeft = CoordinatorUtils.getElementById("Common.Confirm.LeftButton")
                val btnRight = CoordinatorUtils.getElementById("Common.Confirm.RightButton")
                val labelMessage = CoordinatorUtils.getElementById("Common.Confirm.Notice")

                val dialog = EnsureTwoBtnDialog(ComboApplication.getCurrentActivity(),
                    labelMessage.text ?: "",
                    btnLeft.text ?: "",
                    btnRight.text ?: "")
                // Each callback is a Function0 with its own runtimeDirector at index 0. It
                // dismisses the dialog and then runs the matching button element's invocation with
                // an empty JSONObject and null.
                dialog.setLeftCallback(object : Function0<Unit> {

                    var runtimeDirector : RuntimeDirector? = null

                    override fun invoke() {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }


                        dialog.dismiss()
                        btnLeft.invocation.invoke(JSONObject(), null)
                    }
                })
                dialog.setRightCallback(object : Function0<Unit> {

                    var runtimeDirector : RuntimeDirector? = null

                    override fun invoke() {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }


                        dialog.dismiss()
                        btnRight.invocation.invoke(JSONObject(), null)
                    }
                })
                dialog.setCancelable(false)
                dialog.show()
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


            }

        })

        // Plain toast handler built straight on AbstractComboUIEvent, with the id "Common.Toast"
        // also given to its DefaultElementsManager. Its indexes are 0 for show, 1 for close and 2
        // for lifecyclePresenter.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:AbstractComboUIEvent<IUILifecycle>("Common.Toast",
            DefaultElementsManager("Common.Toast")){

            var runtimeDirector : RuntimeDirector? = null

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                val notice = findElementById("Common.Toast.Notice")
                // Shows the notice element's text through ToastUtils. Close has nothing to undo.
                ToastUtils.show(notice.text)
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


            }

            // Returns IUILifecycle.NONE unless redirected. A redirected result is cast to
            // IUILifecycle.
            override val lifecyclePresenter: IUILifecycle get() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(2)) {
                    return runtimeDirector!!.invocationDispatch(2, this, *ArrayHelper.EMPTY) as IUILifecycle
                }


                return IUILifecycle.NONE
            }

        })


        // Preparation runs after all four handlers are registered. The alert and confirm events
        // are prepared with empty texts and a null last argument.
        CommonLoadingToastUIEvent.prepareUI()
        AlertComboUIEvent.prepareUI("", "", false, null)
        ConfirmComboUIEvent.prepare("", "", "", null)
        // GeneralLoadingToastListener and GeneralToastListener override nothing, so these events
        // get DefaultActivityLikeListener's behaviour.
        ReplaceableUIManager
            .getInterfaceEvent("Common.LoadingToast")
            .registerActivityLikeListener(GeneralLoadingToastListener())
        ReplaceableUIManager
            .getInterfaceEvent("Common.Toast")
            .registerActivityLikeListener(GeneralToastListener())
    }

    /**
     * Registers three login-related handlers and then adds back-key listeners to the
     * "Common.Loading" and "Login.SuccessTip" events.
     */
    fun registerLoginUIFlow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
            runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }


        // Account-login handler with index 0 for show and 1 for close. Its init block adds its
        // back-key listener when the object is built, before it is registered.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:AccountLoginComboUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            init {
                registerActivityLikeListener(object:DefaultActivityLikeListener(){

                    var runtimeDirector : RuntimeDirector? = null

                    override fun onBackPressed() {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }


                        // closeUI runs before the count, so back always closes this UI and only
                        // sometimes opens the selection UI as well. With a count of 0, back only
                        // closes.
                        closeUI()

                        // go back to the account selection only when stored accounts of these types exist
                        val count = AccountEntityDaoImpl().countByTypes(2, 3)
                        if (count > 0) {
                            LoginManager.getInstance().selectUi()
                        }
                    }

                })
            }

            // Runs accountLogin with pendingBundle when one is set, and then clears it. For
            // example, show with a bundle calls accountLogin(null, bundle), and a second show with
            // no new bundle calls accountLogin(null).
            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                if (pendingBundle == null) {
                    LoginManager.getInstance().accountLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null, pendingBundle)
                }
                pendingBundle = null
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


                // Closing this event finishes the SDK activity through CoordinatorUtils.
                CoordinatorUtils.finishSDKActivity()
            }

        })

        // Loading handler whose show starts LoginManager's auto login. Back closes the UI, and
        // close finishes the SDK activity.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:CommonLoadingUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            init {
                registerActivityLikeListener(object:DefaultActivityLikeListener(){

                    var runtimeDirector : RuntimeDirector? = null

                    override fun onBackPressed() {
                        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }


                        closeUI()
                    }

                })
            }

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                LoginManager.getInstance().autoLogin()
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


                CoordinatorUtils.finishSDKActivity()
            }

        })

        // Login-success handler. Show delegates to LoginSuccessTipsManager, and close has no body
        // beyond its check.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object:LoginSuccessUIEvent(){

            var runtimeDirector : RuntimeDirector? = null

            override fun show() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                    runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    return
                }


                LoginSuccessTipsManager.getInstance().show()
            }

            override fun close() {
                if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
                    runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    return
                }


            }

        })

        // Only the account-login and login-success events are prepared here.
        AccountLoginComboUIEvent.prepareUI()
        LoginSuccessUIEvent.prepareUI()

        // 注册登录加载页面返回键监听
        ReplaceableUIManager
            .getInterfaceEvent("Common.Loading")
            .registerActivityLikeListener(object : DefaultActivityLikeListener() {

                var runtimeDirector : RuntimeDirector? = null

                // Closes the "Common.Loading" event by id through ReplaceableUIManager, not
                // through the event object.
                override fun onBackPressed() {
                    if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                        runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }


                    ReplaceableUIManager.closeUserInterface("Common.Loading")
                }
            })

        // 注册登录成功页面返回键的监听
        ReplaceableUIManager
            .getInterfaceEvent("Login.SuccessTip")
            .registerActivityLikeListener(object : DefaultActivityLikeListener() {

                var runtimeDirector : RuntimeDirector? = null

                // Closes the "Login.SuccessTip" event by id in the same way.
                override fun onBackPressed() {
                    if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                        runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }


                    ReplaceableUIManager.closeUserInterface("Login.SuccessTip")
                }
            })
    }

    /**
     * Apart from the dispatch check at index 2, this has no effect.
     */
    fun registerBindUIFlow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(2)) {
            runtimeDirector!!.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }


    }

    /**
     * Apart from the dispatch check at index 3, this has no effect.
     */
    fun registerPaymentUIFlow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(3)) {
            runtimeDirector!!.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }


    }

}

/**
 * Has an internal constructor and no overrides. It is attached to "Common.LoadingToast" in
 * registerGeneralUIFlow.
 */
class GeneralLoadingToastListener internal constructor() : DefaultActivityLikeListener() {
}

/**
 * Has an internal constructor and no overrides. It is attached to "Common.Toast" in
 * registerGeneralUIFlow.
 */
class GeneralToastListener internal constructor() : DefaultActivityLikeListener() {
}
