/*
 * Fills the "Login.SuccessTip" interface event with a tip text element and an account icon element
 * for the account currently logged in. prepareUI reads the current account from the SDK config and
 * registers nothing when there is none. A guest account gets a fixed tip string, and any other
 * account gets a format template filled with its tips text. The account type picks the icon name.
 * Only element registration happens here; no show call is made in this code.
 */
package com.dalvivex.sdk.platform.coordinator

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity

/**
 * 登录成功时展示当前登录账号信息的小弹窗
 */
abstract class LoginSuccessUIEvent : AbstractComboUIEvent<IUILifecycle>("Login.SuccessTip") {
    companion object {
        fun prepareUI() {
            // 登录成功的信息
            val account = SdkConfig.getInstance().getCurrentAccountEntity()
            if (account != null) {
                val loginSuccessTipText = if (account.type == AccountEntity.TYPE_GUEST) {
                    // 游客登录时直接展示提示文案
                    OSTools.getString("guest_login_tips")
                } else {
                    // 正规登录方式时拼接用户展示用的账号信息
                    val template = OSTools.getString("tips_enter_game")
                    // String.format uses the default locale, and a template with no specifier
                    // silently ignores the account argument.
                    String.format(template, account.getTipsAccount())
                }


                // 从account中推导出展示的icon
                val loginType = when (account.type) {
                    // Types 4, 6 and 5 each map to their own icon name. Any other type, including
                    // the guest type, falls through to the default name, so type 7 gets the
                    // default icon.
                    4 -> {
                        "Google"
                    }

                    6 -> {
                        "Twitter"
                    }

                    5 -> {
                        "Facebook"
                    }

                    else -> {
                        "MiHoYo"
                    }
                }

                // Elements are registered on the event for the same id as the superclass
                // constructor, so a later display of "Login.SuccessTip" finds them.
                val uiEvent = ReplaceableUIManager.getInterfaceEvent("Login.SuccessTip")
                val manager = uiEvent.elementsManager()

                // 登录成功方式的文案
                manager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.SuccessTip.Tip",
                        { _, _ -> },
                        loginSuccessTipText, // 提示文案
                        true,
                        null
                    )
                )

                // 登录方式的icon
                manager.registerElement(
                    ComboElementFactory.baseElement(
                        "Login.SuccessTip.AccountIcon",
                        { _, _ -> },
                        loginType, // 登录方式名称
                        true,
                        null
                    )
                )
            }
        }
    }

    /**
     * Returns the NONE constant on every read, so this event supplies no lifecycle presenter
     * behaviour.
     */
    override val lifecyclePresenter: IUILifecycle get() = IUILifecycle.NONE
}
