/*
 * Drives the account-binding flow for the current session. It opens binding screens inside
 * SdkActivity by putting the screen's full class name in the "model" extra. It keeps the caller's
 * BindCallback so later screens can report through callbackSuccess and callbackFailed, and it
 * holds the notice text those screens read. needBindEmail decides from the current account,
 * product config and a stored per-account timestamp whether an email-binding prompt is due, and
 * bindEmail opens it. One shared instance holds this state for all callers.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.support.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.init.InitManager

class BindManager private constructor() {

    /**
     * Replaced on each guestBindAccount call and never cleared here, so callbackSuccess and
     * callbackFailed reach the most recent caller.
     */
    private var callback: BindCallback? = null

    private var notice: String? = OSTools.getString("guest_bind_account_notice")

    /**
     * Calls the one-argument overload first because that overload resets notice to the default;
     * assigning afterwards lets the custom text win. The notice is set even when the overload
     * returns early because the SDK is not initialised or the account is not a guest.
     */
    fun guestBindAccount(callback: BindCallback?, notice: String?) {
        guestBindAccount(callback)
        this.notice = notice
    }

    fun guestBindAccount(callback: BindCallback?) {
        this.notice = OSTools.getString("guest_bind_account_notice")
        this.callback = callback
        // The callback and default notice are stored before this check, so they stay set even when
        // no screen is shown.
        if (!InitManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            return
        }
        // type 3: guest account
        if (SdkConfig.getInstance().currentAccountEntity != null
            && SdkConfig.getInstance().currentAccountEntity.type == AccountEntity.TYPE_GUEST
        ) {
            // Only a guest session reaches here; a null session or any other account type gets the
            // failure toast. NEW_TASK lets the start work from any context, and CLEAR_TOP closes
            // activities above an existing SdkActivity instance.
            val context = ComboApplication.getCurrentActivity()
            val intent: Intent = Intent(context, SdkActivity::class.java)
            intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.bind.BindSelectActivity"
            )
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        } else {
            ToastUtils.show(OSTools.getString("guest_bind_failed"))
        }
    }

    /**
     * Opens the success-tips screen with the bound username and the guest id, aid and token as
     * extras; the last three may be null.
     */
    fun bindSuccessTips(username: String, guestId: String?, aid: String?, token: String?) {
        val context = ComboApplication.getCurrentActivity()
        val intent: Intent = Intent(context, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.dalvivex.sdk.platform.module.bind.BindSuccessTipsActivity"
        )
        intent.putExtra("username", username)
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    /**
     * Does nothing when guestBindAccount was never called or was given a null callback.
     */
    fun callbackSuccess(guestId: String?, aid: String?, token: String?) {
        if (callback != null) {
            callback!!.onSuccess(guestId, aid, token)
        }
    }

    /**
     * Reports the fixed message "bind failed"; like callbackSuccess, it is silent without a stored
     * callback.
     */
    fun callbackFailed() {
        if (callback != null) {
            callback!!.onFailed("bind failed")
        }
    }

    fun getNotice(): String? {
        return notice
    }

    fun setNotice(notice: String?) {
        this.notice = notice
    }

    /**
     * 检查是否需要绑邮箱
     */
    fun needBindEmail(): Boolean {
        // Returns false unless the session is a named TYPE_ACCOUNT with no email yet.
        if (SdkConfig.getInstance().currentAccountEntity == null
            || SdkConfig.getInstance().currentAccountEntity?.type != AccountEntity.TYPE_ACCOUNT
            || TextUtils.isEmpty(SdkConfig.getInstance().currentAccountEntity?.name)
            || !TextUtils.isEmpty(SdkConfig.getInstance().currentAccountEntity?.email)
        ) {
            return false
        }
        // The flag must be the Boolean true; a missing key, false or any other value, such as a
        // string, turns the reminder off.
        val hasEmailBindRemind = ConfigCenter.prodConfig().config.containsKey("email_bind_remind") &&
                ConfigCenter.prodConfig().config["email_bind_remind"] == true
        if (!hasEmailBindRemind) {
            return false
        }
        val disableEmailBindSkip = ConfigCenter.prodConfig().config.containsKey("disable_email_bind_skip") &&
                ConfigCenter.prodConfig().config["disable_email_bind_skip"] == true
        // When skipping is disabled the prompt is due every time, and the interval below is
        // ignored.
        if (disableEmailBindSkip) {
            return true
        }

        // The timestamp key includes the account uid, so each account on the device keeps its own
        // interval.
        val sharedPreferencesKey =
            "oversea_bind_email_dialog_time_" + SdkConfig.getInstance().currentAccountEntity?.uid
        // Without an interval setting the prompt is never due.
        if (ConfigCenter.prodConfig().config.containsKey("email_bind_remind_interval")) {
            // 上次弹窗记录的时间
            val lastDialogTimeValue =
                PreferenceTools.getLong(ComboApplication.getContext(), sharedPreferencesKey)

            // 两次弹窗的间隔时间
            val emailBindRemindInterval: Any? =
                ConfigCenter.prodConfig().config["email_bind_remind_interval"]
            // Config may hold the interval as Int or Double; an Int is widened so both reach the
            // day comparison, and any other type falls through to return true.
            val interval = if (emailBindRemindInterval is Int) {
                emailBindRemindInterval.toDouble()
            } else emailBindRemindInterval
            if (interval is Double) {
                // 时间差的单位是毫秒
                val diff = System.currentTimeMillis() - lastDialogTimeValue
                // Milliseconds divided by 86,400,000 give fractional days. Example: 2.5 days after
                // the stored time with interval 3 gives 2.5 >= 3.0, false; with interval 2.7,
                // floored to 2.0, it gives true.
                val days = diff / (1000 * 60 * 60 * 24.toDouble())
                val intervalDays = Math.floor(interval)
                // 如果差值小于设置的，就不弹窗
                return days >= intervalDays
            }
            return true
        }
        return false
    }

    /**
     * currentAccountEntity must be non-null here because it is read without a null check. An
     * account that already has a mobile number goes to VerifyPhoneActivity instead; the source
     * extra is always 2.
     */
    fun bindEmail() {
        var model: String = "com.dalvivex.sdk.platform.module.bind.BindEmailActivity"
        if (!TextUtils.isEmpty(SdkConfig.getInstance().currentAccountEntity.mobile)) {
            model = "com.dalvivex.sdk.platform.module.bind.VerifyPhoneActivity"
        }
        val context = ComboApplication.getCurrentActivity()
        val intent: Intent = Intent(context, SdkActivity::class.java)
        intent.putExtra("model", model)
        intent.putExtra("bind_email_source", 2)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    /**
     * The holder object builds the single BindManager when first accessed, and the companion's
     * instance exposes it.
     */
    private object BindManagerHolder {
        private val holder = BindManager()
        fun getHolder() = holder
    }

    companion object {
        var instance: BindManager = BindManagerHolder.getHolder()
    }
}
