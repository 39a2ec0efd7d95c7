/*
 * Singleton account and payment channel that passes most requests to platform modules fetched once
 * from MDKModuleProvider. Outgoing calls carry small adapter objects, which turn platform
 * callbacks back into the combo callback interfaces. Login and guest binding also go through combo
 * verification before the caller hears a result. The init block links activity lifecycle events to
 * the platform's app and activity hooks. realInit registers the internal notify callback first and
 * only then starts platform configuration.
 */
package com.landaren.combo.account.os

import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle
import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import java.util.Observable
import java.util.Observer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object MDKOSModule : BaseOSAccountModule(), IGameLifecycle {

    /**
     * A null masked name from the account module becomes an empty string.
     */
    override fun getAsteriskAccountName(): String {
        return accountModule.getAsteriskName() ?: ""
    }

    /**
     * Kotlin runs property initializers and the init block in textual order, so all six modules
     * are fetched on first access before the observer below is registered.
     */
    private val accountModule: com.torvinor.forMDKOS.module.abstraction.IAccountModule = MDKModuleProvider.getAccountModule()
    private val payModule: IPayModule = MDKModuleProvider.getPayModule()
    private val infoModule: IInfoModule = MDKModuleProvider.getInfoModule()
    private val configModule: IConfigModule = MDKModuleProvider.getConfigModule()
    private val activityLifecycle: IActivityLifecycle = MDKModuleProvider.getActivityLifecycle()
    private val appLifecycle: IAppLifecycle = MDKModuleProvider.getAppLifecycle()

    init {
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                // Only ON_START and ON_DESTROY are acted on; every other status the observer
                // receives is ignored.
                if (arg == ActivityStatus.ON_START) {
                    appLifecycle.onAppForward()
                } else if (arg == ActivityStatus.ON_DESTROY) {
                    activityLifecycle.onDestroy()
                }
            }
        })
    }

    // 渠道登录
    override fun login(callback: IAccountModule.ILoginCallback) {
        // Each login wraps the caller in a new LoginCallbackAdapter, so the platform result passes
        // through combo login before the caller sees it.
        accountModule.login(LoginCallbackAdapter(callback))
    }

    // 切换账号
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // The platform reports switch-role results through its logout callback type, hence a
        // logout-shaped adapter.
        accountModule.switchRole(SwitchRoleCallbackAdapter(callback))
    }

    // 渠道退出账号
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        accountModule.logout(LogoutCallbackAdapter(callback))
    }

    // 渠道是否有用户中心能力
    override fun hasUserCenter(): Boolean {
        return accountModule.hasUserCenter()
    }

    // 渠道打开用户中心页面
    override fun openUserCenter() {
        accountModule.openUserCenter()
    }

    // 渠道关闭用户中心页面
    override fun closeUserCenter() {

    }

    // 渠道数据是否绑定了手机号
    override fun isAccountBindMobile(): Boolean {
        // Answers false without asking the account or info module.
        return false
    }

    // 渠道数据是否实名
    override fun isAccountRealName(): Boolean {
        return false
    }

    override fun getBindState(): String {
        // The bind state string comes straight from the info module with no mapping.
        return infoModule.bindState
    }

    // 渠道数据绑定手机号
    override fun bindMobile(callback: IAccountModule.IResultCallback) {

    }

    // 渠道数据绑定邮箱
    override fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    // 渠道数据校验邮箱
    override fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    // 渠道数据实名认证
    override fun bindRealName(callback: IAccountModule.IResultCallback) {

    }

    // 游客绑定手机
    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        // The caller's success arrives only after the bound account passes combo verification.
        accountModule.bindGuest(GuestBindPhoneCallback(callback))
    }

    override fun levelUp() {
    }

    // 渠道支付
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
        // A null amount is sent as 0; all the other fields pass through as given, nulls included.
        val data = PayData(
            amount ?: 0,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder
        )
        // The caller's callback is handed to CallbackManager, not to payModule, which receives a
        // fresh ProxyPayCallback instead.
        CallbackManager.setPayCallback(callback)
        payModule.pay(data, ProxyPayCallback())
    }

    override fun getAccountId(): String {
        // The configured accountId wins; otherwise the current account entity's uid is used, and
        // with neither the result is "".
        return SdkConfig.getInstance().accountId ?: SdkConfig.getInstance().currentAccountEntity?.uid ?: ""
    }

    override fun getAccountType(): String {
        // Uses the same fallback order as getAccountId, with the entity's type turned into a
        // string.
        return SdkConfig.getInstance().accountType ?: SdkConfig.getInstance().currentAccountEntity?.type?.toString() ?: ""
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    // 设备需要上传防沉迷信息
    override fun needGuardian() {
        accountModule.doGuardian()
    }

    // 上传实名认证
    override fun needRealName() {
        accountModule.doRealName()
    }

    // 渠道获取内购列表
    override fun getProductList(currency:String?, data: String?, callback: IOSChannelModule.IProductListCallback) {
        // The raw data string travels inside the callback so the success path can match its
        // product ids against the returned prices.
        payModule.getProductList(currency, data, ProductListPriceCallback(data, callback))
    }

    // 为每个配置的商品匹配第一个同 id 的价格信息
    internal fun onGetProductListSuccess(data:String?, skuDetails: List<ProductPriceEntity>, callback: IOSChannelModule.IProductListCallback) {
        // A null or malformed data string is treated as an empty array, so the callback gets an
        // empty list.
        val response: JSONArray = try {
            JSONArray(data ?: "")
        } catch (e: JSONException) {
            JSONArray()
        }
        val list = mutableListOf<Map<String, Any>>()
        for (i in 0 until response.length()) {
            // Entries that are not JSON objects are skipped.
            val jsonObject:JSONObject = response.optJSONObject(i) ?: continue
            // optString gives "" for a missing key, so entries without product_id are dropped by
            // the check below, and a missing price_tier yields "".
            val productId = jsonObject.optString("product_id")
            val priceTier = jsonObject.optString("price_tier")
            if (productId.isNotEmpty().not()) {
                continue
            }
            for (item in skuDetails) {
                if (productId == item.productId) {
                    // Map plus replaces duplicate keys; for example, a configured
                    // {"product_id":"a","price_tier":"t1"} matched with price entity a gives
                    // a.toMap() with priceTier "t1" overriding any same-named key.
                    var retDetails = item.toMap() + mapOf(
                            "priceTier" to priceTier)
                    if (!item.currencySymbol.isNullOrEmpty()) {
                        retDetails = retDetails + mapOf(
                                "currencySymbol" to item.currencySymbol)
                    }
                    list.add(retDetails)
                    // Output order follows the data array; configured ids with no price are left
                    // out, and prices whose id is not configured never appear.
                    break
                }
            }
        }
        // The callback runs even when the list is empty.
        callback.onSuccess(list)
    }

    override fun setProducts(data: String?, callback: IOSChannelModule.IProductListCallback) {
        payModule.setProducts(data, ProductInfoCallbackAdapter(callback))
    }

    override fun showPromotionalMessage(callback: IOSChannelModule.IPromotionalMessageCallback) {
        payModule.showPromotionalMessage(PromotionalMessageAdapter(callback))
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Codes 100 to 104 map one-to-one onto the LogoutType values; any other code falls back to
        // LOGOUT_NOT_LOGIN, the same result as 100.
        return when (accountModule.getLogoutType()) {
            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            else -> {
                IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            }
        }
    }

    override fun exitType(): IChannelModule.ExitType {
        // Codes 200 to 202 map onto the ExitType values; any other code falls back to
        // EXIT_TYPE_NO_IMPLEMENT, the same result as 200.
        return when (accountModule.getExitType()) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> {
                IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            }
        }
    }

    override fun invalidLoginState() {
        // The current account entity is cleared before the switch is announced, so every listener
        // runs after the clear.
        SdkConfig.getInstance().clearCurrentAccountEntity()
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // Registering RealInitNotifyCallback before config init means account-switch and open-bind
        // notifications are turned into combo logout and bind events.
        registerNotifyCallback(RealInitNotifyCallback())
        configModule.init(RealInitCallbackAdapter(callback))
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        TODO("Not yet implemented")
    }

    override fun onGameEnter(userId: String, region: String) {
        // userId and region are not used; the info module gets the game data held by SDKData.
        infoModule.enterGame(SDKData.getInstance().gameData)
    }

    override fun setEnvironment(env: Int) {
        // The number is passed as its decimal string, for example 2 becomes "2".
        configModule.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {
        configModule.setLanguage(lang)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        // Each call wraps the callback in a new NotifyCallbackAdapter before registering it.
        accountModule.registerNotifyCallbacks(miHoYoSDKNotifyCallback(callback))
    }

    private fun miHoYoSDKNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback): NotifyCallbackAdapter {
        return NotifyCallbackAdapter(callback)
    }
}
