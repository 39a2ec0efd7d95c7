/*
 * Adapts a channel plugin, found by class name through reflection, to the account module interface
 * that the combo framework calls. Most operations follow one pattern: install a callback or
 * adapter on the plugin, then call the matching plugin method, so the plugin's result travels back
 * through that adapter to the caller's callback. Login and guest binding add a second step: they
 * pass the plugin's uid and token to combo verification before reporting back. Lifecycle events
 * reach the plugin through an activity observer registered at construction. Every call goes
 * through the nullable plugin reference, so when getInstance yields null, calls do nothing and
 * queries return defaults.
 */
package com.landaren.combo.account.os

import android.text.TextUtils
import com.torvinor.forMDKOS.PluginImpl
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.InitCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Observer

class ChannelProxyModule(
    @JvmField val className: String
) : BaseOSAccountModule() {

    /**
     * Resolved once, while the object is constructed. The named class must expose a public static
     * no-argument getInstance returning a PluginImpl. Exceptions from forName, getMethod or the
     * cast propagate out of the constructor, so construction fails rather than leaving this null;
     * it is null only when getInstance itself returns null.
     */
    @JvmField
    val channelImpl: PluginImpl? = Class.forName(className)?.let {
        val method = it.getMethod("getInstance")
        method?.invoke(null)
    } as PluginImpl?

    init {
        // Registered for the lifetime of this object. Only ON_START and ON_DESTROY are forwarded
        // to the plugin; every other activity status is ignored.
        LifecycleManager.registerActivityObserver(Observer { _, arg ->

            when (arg) {
                ActivityStatus.ON_START -> {
                    channelImpl?.onAppForward()
                }
                ActivityStatus.ON_DESTROY -> {
                    channelImpl?.onDestroy()
                }
                else -> {
                }
            }
        })
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Maps the plugin's numeric logout code to the framework enum. Any unlisted code, and a
        // null plugin, fall back to LOGOUT_TYPE_NOT_DIALOG; for example, 105 yields
        // LOGOUT_TYPE_NOT_DIALOG.
        return when (channelImpl?.logoutType) {
            102 ->
                IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            103 ->
                IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            104 ->
                IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            101 ->
                IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            100 ->
                IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            else ->
                IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
        }
    }

    /**
     * Same scheme as logoutType: codes 200 to 202 map as listed, and anything else, including a
     * null plugin, yields EXIT_TYPE_NOT_DIALOG.
     */
    override fun exitType(): IChannelModule.ExitType = when (channelImpl?.exitType) {
        200 ->
            IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
        201 ->
            IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
        202 ->
            IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
        else ->
            IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    override fun hasUserCenter(): Boolean {
        // Without a plugin, reports no user center, so callers should not expect openUserCenter to
        // do anything.
        return channelImpl?.hasUserCenter() ?: false
    }


    override fun openUserCenter() {
        channelImpl?.openUserCenter()
    }

    override fun closeUserCenter() {
        /*Not support*/
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        /*Not support*/
    }

    override fun isAccountBindMobile(): Boolean {
        /*Not support*/
        return false
    }

    override fun isAccountRealName(): Boolean {
        /*Not support*/
        return false
    }

    override fun getBindState(): String {
        // Returns the plugin's bind state unchanged, or an empty string when there is no plugin or
        // the plugin reports null.
        return channelImpl?.bindState ?: ""
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        /*Not support*/
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        /*Not support*/
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        /*Not support*/
    }

    override fun extensionCreateOrderParams(): MutableMap<String, Any>? {
        /*Not support*/
        return null
    }

    override fun getAsteriskAccountName(): String {
        // Passes an empty map, so the plugin receives no extra parameters for masking the account
        // name.
        return channelImpl?.getAsteriskName(HashMap()) ?: ""
    }

    override fun invalidLoginState() {
        /*Not support*/
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // The notify callback is installed before init so that notifications raised during
        // initialisation are not missed. An account switch first marks the combo login as logged
        // out, then notifies the game with "logout".
        registerNotifyCallback(object : IAccountModule.IMiHoYoSDKNotifyCallback {
            override fun onAccountSwitch() {
                ComboLoginManager.logoutSuccess()
                InvokeNotify.notify("logout")
            }

            override fun onBindPhoneNotify(uid: String?) {
            }

            override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {
            }

            override fun onOpenBind() {
                InvokeNotify.notify("guest_bind_uid")
            }

            override fun onRealNameNotify(uid: String?) {
            }
        })

        // The init callback must be set before init() runs, because the plugin reports its result
        // through it. A failure always reports code 0, and a null description becomes an empty
        // message.
        channelImpl?.setInitCallback(object : InitCallback {
            override fun onSuccess() {
                callback.onSuccess("init success")
            }

            override fun onFailed(desc: String?) {
                callback.onFailed(0, RuntimeException(desc ?: ""))
            }
        })

        channelImpl?.init()
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback): Unit =
        TODO("Not yet implemented")

    override fun login(callback: IAccountModule.ILoginCallback) {
        // The login callback is replaced on every login call, so only the most recent caller
        // receives the result.
        channelImpl?.setLoginCallback(object : LoginCallback {
            override fun onFailed(msg: String?) {
                callback.onFailed(0, RuntimeException(msg ?: ""))
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onSuccess(uid: String?, token: String?, isGuest: Boolean, country: String?) {
                // Packs the channel result into the JSON shape that the combo login step reads:
                // uid, token, guest and country_code.
                val loginData = JSONObject()
                try {
                    loginData.put("uid", uid)
                    loginData.put("token", token)
                    loginData.put("guest", isGuest)
                    loginData.put("country_code", country)
                } catch (e: JSONException) {
                    LogUtils.d("login result is not type of json", e)
                }

                val guest = isGuest

                // The channel login alone does not complete the login. The combo server must also
                // verify the uid and token, and only its result reaches the caller.
                startComboLogin(loginData, object : ComboLoginManager.IComboLoginCallback {
                    override fun onCanceled() {
                        callback.onCancel()
                    }

                    override fun onFailed(code: Int, message: String) {
                        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                        callback.onFailed(code, RuntimeException(message))
                    }

                    // Combines the channel's token and uid (null uid becomes "") with the verified
                    // openId, comboToken and account type. verifyEntity.data must be valid JSON,
                    // or the JSONObject constructor throws inside this callback.
                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
                        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                        val loginResponseEntity =
                            IAccountModule.ChannelLoginResponseEntity(
                                token, uid ?: "", guest, false
                            )
                        callback.onSuccess(
                            "",
                            IAccountModule.ComboLoginResponseEntity(
                                loginResponseEntity,
                                verifyEntity.openId,
                                verifyEntity.comboToken,
                                SDKInfo.deviceId(),
                                SDKInfo.getChannelId(),
                                SDKInfo.getEnvInfo().appId,
                                verifyEntity.accountType,
                                JSONObject(verifyEntity.data)
                            )
                        )
                    }
                })
            }
        })
        channelImpl?.login()
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // The adapter accepts a null callback, so callers may log out without listening for the
        // result.
        channelImpl?.setLogoutCallback(LogoutCallbackAdapter(callback))
        channelImpl?.logout()
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl?.setSwitchRoleCallback(SwitchRoleCallbackAdapter(callback))
        // Switching role passes no parameters to the plugin.
        channelImpl?.switchRole(hashMapOf())
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        channelImpl?.setBindCallback(object : BindCallback {
            override fun onSuccess(guestId: String, aid: String, token: String) {
                val data = JSONObject()
                try {
                    // The bound aid replaces the guest id as the uid, and guest is forced to
                    // false, so verification treats the account as a registered one.
                    data.put("uid", aid)
                    data.put("token", token)
                    data.put("guest", false)
                } catch (e: JSONException) {
                    ComboLog.w("bind", e)
                }

                comboLoginVerify(data, object : ComboLoginManager.IComboLoginVerifyCallback {

                    // The caller is told of the failure first. Then a dialog that cannot be
                    // cancelled forces the user to confirm, which dismisses it and tells the game
                    // to log out with the reason "Token invalid".
                    override fun onFailed(code: Int, message: String) {
                        callback.onFailed(code, RuntimeException(message))

                        val tips = EnsureTipsDialog(
                            SDKConfig.instance.activity,
                            PlatformTools.getString("combo_re_login"),
                            PlatformTools.getString("combo_platform_ensure")
                        )
                        tips.setEnsureListener {
                            tips.dismiss()
                            InvokeNotify.notify("logout", "Token invalid")
                        }
                        tips.setCancelable(false)
                        tips.show()
                    }

                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        callback.onSuccess("miHoYo sdk guest bind phone success.")
                    }
                })
            }

            override fun onFailed(s: String) {
                // A bind failure reported by the plugin always uses code -999, which tells it
                // apart from verification failures that carry the server's code.
                callback.onFailed(-999, RuntimeException(s))
            }
        })
        channelImpl?.bind()
    }

    /**
     * 角色升级发送给渠道
     */
    override fun levelUp() {
        // Sends the game data currently held by the SDKData singleton, not data supplied by the
        // caller.
        channelImpl?.onLevelUp(SDKData.getInstance().gameData)
    }

    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        callback: IAccountModule.IPayCallback
    ) {
        // Stores the caller's callback where ProxyPayCallback can reach it. It has to be stored
        // before pay starts, because the plugin reports through the proxy, not through the
        // caller's callback.
        CallbackManager.setPayCallback(callback)
        channelImpl?.setPayCallback(ProxyPayCallback())
        // The plugin receives a newly constructed GameData, not the snapshot held by SDKData.
        channelImpl?.pay(
            amount, gameProductId, productName, productDesc, expend, orderId,
            currency, foreignSerial, encodeOrder, GameData()
        )
    }

    override fun needGuardian() {
        channelImpl?.guardian()
    }

    override fun needRealName() {
        channelImpl?.realName()
    }

    override fun getAccountId(): String {
        return ""
    }

    override fun getAccountType(): String {
        return ""
    }

    override fun getProductList(
        currency: String?,
        data: String?,
        callback: IOSChannelModule.IProductListCallback
    ) {
        // The callback is set before the request so the plugin's reply has somewhere to go. The
        // same data string is later joined against the returned prices.
        channelImpl?.setProductPriceCallback(object : ProductPriceCallback {
            override fun onSuccess(entities: List<ProductPriceEntity>) {
                onGetProductListSuccess(data, entities, callback)
            }

            override fun onFailed(desc: String) {
                callback.onFailure(desc)
            }

        })

        channelImpl?.getProductList(currency, data)
    }

    // Joins each price tier entry with the channel's price entity of the same product id.
    private fun onGetProductListSuccess(
        data: String?, entities: List<ProductPriceEntity>,
        callback: IOSChannelModule.IProductListCallback
    ) {
        // The data string must parse as a JSON array, or the constructor throws. Items that are
        // not objects, or that have no product_id, are skipped. Only the first entity with a
        // matching id is used, and ids with no entity are dropped. Because map plus lets later
        // keys win, priceTier overrides any same key from toMap(). Example:
        // [{"product_id":"a","price_tier":"t1"},{"product_id":"b"}] with one entity "a" whose
        // symbol is "$" yields one map carrying priceTier "t1" and currencySymbol "$".
        val jsonArr = JSONArray(data)
        val realList: MutableList<Map<String, Any?>> = ArrayList()
        for (i in 0 until jsonArr.length()) {
            val productObject = jsonArr.optJSONObject(i) ?: continue
            val productId = productObject.optString("product_id")
            val priceTier = productObject.optString("price_tier")
            if (!TextUtils.isEmpty(productId)) {
                for (entity in entities) {
                    if (TextUtils.equals(entity.productId, productId)) {
                        val productInfo =
                            entity.toMap() + mapOf("priceTier" to priceTier)
                        val finalProductInfo = if (!TextUtils.isEmpty(entity.currencySymbol)) {
                            productInfo + mapOf("currencySymbol" to entity.currencySymbol)
                        } else {
                            productInfo
                        }
                        realList.add(finalProductInfo)
                        break
                    }
                }
            }
        }

        callback.onSuccess(realList)
    }

    override fun setProducts(
        data: String?,
        callback: IOSChannelModule.IProductListCallback
    ) {
        // Same setup order as getProductList: the adapter is installed first, then the request is
        // made.
        channelImpl?.setProductInfoCallback(ProductInfoCallbackAdapter(callback))

        channelImpl?.setProducts(data)
    }

    override fun showPromotionalMessage(callback: IOSChannelModule.IPromotionalMessageCallback) {
        channelImpl?.setPromotionalMessageCallback(
            PromotionalMessageCallbackAdapter(callback)
        )

        channelImpl?.showPromotionalMessage()
    }

    override fun setEnvironment(env: Int) {
        // The integer environment is passed as its decimal text; for example, 2 becomes "2".
        channelImpl?.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {
        val settings: MutableMap<String, Any> = HashMap()
        // The plugin reads the language from the single key default_key.
        settings["default_key"] = lang
        channelImpl?.setLanguage(settings)
    }

    override fun onGameEnter(userId: String, region: String) {
        /**
         * dont need userId and region
         */
        channelImpl?.onEnterGame(SDKData.getInstance().gameData)
    }

    /**
     * Only account switch and open bind are forwarded from the plugin. The phone, user center and
     * real name handlers of the given callback are never called by this bridge.
     */
    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        channelImpl?.setNotifyCallback(object :
            com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback {
            override fun onAccountSwitch() {
                callback.onAccountSwitch()
            }

            override fun onOpenBind() {
                callback.onOpenBind()
            }

        })
    }
}
