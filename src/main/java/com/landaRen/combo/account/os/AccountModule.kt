/*
 * Routes string-named calls from the game to one account and payment channel, and reports each
 * outcome back as a numeric code or as a plain string. Dispatcher parses the optional JSON
 * parameter string and picks a *ForInvoke method by function name. Those methods call the shared
 * channelModule, either directly or through delegate fields that hold that same instance, and turn
 * its callback results into codes on a DefaultInvokeCallback. ComboLoginManager holds the login,
 * order and role state that these flows write and read. Payment first creates an order through
 * ComboLoginManager, and only then calls the channel's pay with the values that came back.
 */
package com.landaren.combo.account.os

import android.app.Application
import android.text.TextUtils
import com.torvinor.forMDKOS.PluginImpl
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.account.os.IOSChannelModule.IProductListCallback
import com.landaren.combo.account.os.IOSChannelModule.IPromotionalMessageCallback
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IAccountModule.ComboLoginResponseEntity
import com.landaren.combo.interf.IAccountModule.IAccountModuleInitCallback
import com.landaren.combo.interf.IAccountModule.IExitCallback
import com.landaren.combo.interf.IAccountModule.IGuestBindCallback
import com.landaren.combo.interf.IAccountModule.ILoginCallback
import com.landaren.combo.interf.IAccountModule.ILogoutCallback
import com.landaren.combo.interf.IAccountModule.IMiHoYoSDKNotifyCallback
import com.landaren.combo.interf.IAccountModule.IPayCallback
import com.landaren.combo.interf.IAccountModule.IResultCallback
import com.landaren.combo.interf.IAccountModule.ISwitchRoleCallback
import com.landaren.combo.interf.IAccountModule.LoginData
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IChannelModule.ExitType
import com.landaren.combo.interf.IChannelModule.LogoutType
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/** The channel this build runs: the SDK plugin (PluginImpl) through ChannelProxyModule. */
internal val channelModule: BaseOSAccountModule = ChannelProxyModule(PluginImpl::class.java.name)

/**
 * Singleton that implements three interfaces. Each override forwards to channelModule or reads
 * SDKData, and the public *ForInvoke methods are the entry points that Dispatcher calls.
 */
object AccountModule : IChannelModule, IOSChannelModule, IGameLifecycle {

    // All three fields point to the same channelModule object, so they are interchangeable. They
    // only group the forwarding methods further down by the interface each one serves.
    private val channelDelegate = channelModule
    private val productDelegate = channelModule
    private val gameDelegate = channelModule

    init {
        // Runs on first access to AccountModule and gives ComboLoginManager the channel to use in
        // its own flows, before any observer is registered.
        ComboLoginManager.setAccountModuleImpl(channelModule)
        // pause anti-indulgence tracking while the app is in the background
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onBackground() {
                // Returning to the foreground calls restart() rather than start(); start() is
                // called only from enterGameSuccess.
                AntiIndulgenceManagerV2.getInstance().stop()
            }

            override fun onForeground() {
                AntiIndulgenceManagerV2.getInstance().restart()
            }
        })
    }

    // invoke reports its result later through DefaultInvokeCallback(index, functionName).
    // invokeReturn answers at once with a string.
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null params becomes "", and JSONObject rejects that, so the catch falls back to an
            // empty object. Every optString then yields "" and optInt yields 0. For example, a
            // "pay" call with null params reaches payForInvoke with amount 0 and empty strings.
            val paramStr = params ?: ""
            val jsonObject = try {
                JSONObject(paramStr)
            } catch (e: Exception) {
                JSONObject()
            }

            // Some cases hand on the raw paramStr instead of the parsed object, and create_role,
            // level_up, set_server_id, open_forum, open_user_center, scan_code and set_account get
            // no callback at all. An unknown name is answered with -10 only when index is 0 or
            // more, so a negative index gets no reply.
            when (functionName) {
                // 初始化方法
                "init" -> realInitForInvoke(DefaultInvokeCallback(index, functionName))
                "login" -> loginForInvoke(DefaultInvokeCallback(index, functionName))
                "logout" -> logoutForInvoke(DefaultInvokeCallback(index, functionName))
                "logout_without_confirm" -> logoutWithoutConfirmForInvoke(DefaultInvokeCallback(index, functionName))
                "enter_game" -> enterGameForInvoke(paramStr, DefaultInvokeCallback(index, functionName))
                "will_enter_game" -> willEnterGameForInvoke(paramStr, DefaultInvokeCallback(index, functionName))
                "switch_role" -> switchRoleForInvoke(DefaultInvokeCallback(index, functionName))
                "bind" -> guestBindPhoneForInvoke(DefaultInvokeCallback(index, functionName))
                "create_role" -> createRoleForInvoke(paramStr)
                "level_up" -> levelUpForInvoke(paramStr)
                "set_server_id" -> setServerIdForInvoke(paramStr)
                "pay" -> {
                    // A missing amount becomes 0. Note that expend is read here but is passed
                    // after priceTier when the order is created.
                    val amount = jsonObject.optInt("amount")
                    val productId = jsonObject.optString("product_id")
                    val currency = jsonObject.optString("currency")
                    val productName = jsonObject.optString("product_name")
                    val productDesc = jsonObject.optString("product_desc")
                    val expend = jsonObject.optString("expend")
                    val orderId = jsonObject.optString("order_id")
                    val notifyUrl = jsonObject.optString("notify_url")
                    val priceTier = jsonObject.optString("price_tier")
                    payForInvoke(amount,
                            productId,
                            currency,
                            productName,
                            productDesc,
                            expend,
                            orderId,
                            notifyUrl,
                            priceTier,
                            DefaultInvokeCallback(index, functionName))
                }
                "open_forum" -> openForum()
                "open_user_center" -> openUserCenter()
                "scan_code" -> openScanCode(paramStr)
                "get_price_tier" -> getPriceTierForInvoke(paramStr, DefaultInvokeCallback(index, functionName))
                "exit" -> exitForInvoke(DefaultInvokeCallback(index, functionName))
                "set_account" -> setAccount(
                        jsonObject.optString("uid"),
                        jsonObject.optString("token"),
                        jsonObject.optString("account")
                )
                "get_product_list" -> {
                    val currency = jsonObject.optString("currency")
                    val data = jsonObject.optString("data")
                    getProductListForInvoke(currency, data, DefaultInvokeCallback(index, functionName))
                }
                "set_products" -> {
                    val data = jsonObject.optString("data")
                    setProductsForInvoke(data, DefaultInvokeCallback(index, functionName))
                }
                "show_promotional_message" -> showPromotionalMessageForInvoke(DefaultInvokeCallback(index, functionName))
                else -> if (index >= 0) DefaultInvokeCallback(index, "").callback(-10, "no such method: ${functionName} found in combo.")
            }
        }

        /**
         * Boolean results come back as "true" or "false", and a null name or bind state comes back
         * as the string "null". An unknown name returns a JSON text whose ret is the string "-10",
         * not a number as in invoke.
         */
        override fun invokeReturn(functionName: String, params: String?): String? {
            val paramStr = params ?: ""
            val jsonObject = try {
                JSONObject(paramStr)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "get_account_name" -> return getAccountName().toString()
                "get_asterisk_name" -> return getAsteriskAccountName().toString()
                "has_user_center" -> return hasUserCenter().toString()
                "has_forum" -> return hasForum().toString()
                "has_customer_service" -> return hasCustomerService().toString()
                "has_scan_func" -> return hasScanLogin().toString()
                "get_bind_state" -> return getBindState().toString()
                else -> return "{\"ret\":\"-10\",\"msg\":\"no such method: ${functionName} found in ${javaClass.name}\"}"
            }

        }

    }

    // The environment check runs before anything else. Any result other than NORMAL answers -115
    // with the check's message, and the channel is never initialized.
    fun realInitForInvoke(callback: IInvokeCallback) {
        
        val res = AbnormalCheck.getCheckResult()
        if (res.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(-115, res.msg)
            return
        }
        
        channelModule.realInit(object : IAccountModuleInitCallback {
            override fun onSuccess(msg: String) {
                // The success reply goes out before ComboLoginManager.gameInitSuccess() runs. A
                // failure answers -114, with a default message when the exception has none.
                callback.callbackSuccess("init success")
                ComboLoginManager.gameInitSuccess()
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-114, e.message ?: "mdk init failed")
            }
        })
    }

    fun loginForInvoke(callback: IInvokeCallback) {
        // Two tracker events are logged before the channel login starts. Failure maps to -101,
        // cancel to -102, and on success the fields of the entity's response map are added to the
        // reply.
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        channelModule.login(object : ILoginCallback {
            override fun onSuccess(msg: String, entity: ComboLoginResponseEntity) {
                callback.callbackSuccess(msg, entity.toResponseMap())
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-101, e.message ?: "login failed")
            }

            override fun onCancel() {
                callback.callback(-102, "mdk-os login cancel")
            }
        })
    }

    fun logoutForInvoke(callback: IInvokeCallback) {
        // This goes through logout(), which shows a confirm dialog first.
        // ComboLoginManager.logoutSuccess() runs only after the success reply; failure answers
        // -104 and cancel answers -105.
        logout(object : ILogoutCallback {
            override fun onSuccess(msg: String) {
                callback.callbackSuccess(msg)
                ComboLoginManager.logoutSuccess()
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, e.message ?: "")
            }

            override fun onCancel() {
                callback.callback(-105, "miHoYo sdk logout cancel")
            }
        })
    }

    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        // Same result path as logout, but it goes straight to the channel with no dialog.
        logoutWithoutConfirm(LogoutWithoutConfirmCallback(callback))
    }

    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        // The success reply is sent before enterGameSuccess runs, so the game is answered whatever
        // that step does.
        callback.callbackSuccess("enter_game success")
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        enterGameSuccess(params)
    }

    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        // Role data from params is stored before the gate check. Only onSuccess reaches
        // enterGameSuccess. Anti-indulgence answers -117, real-name -118 and guardian -119, and
        // the last two also tell the channel through needRealName or needGuardian.
        ComboLoginManager.resolveUserData(params)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.startWillEnterGame(object : ComboLoginManager.IWillEnterGameCallback {
            override fun onSuccess() {
                callback.callbackSuccess("will_enter_game success")
                enterGameSuccess(params)
            }

            override fun needAntiIndulgence(msg: String?) {
                callback.callback(-117, msg ?: "")
            }

            override fun needRealName() {
                val msg = PlatformTools.getString("oversea_realname")
                callback.callback(-118, msg)
                this@AccountModule.needRealName()
            }

            override fun needGuardian() {
                val msg = PlatformTools.getString("oversea_guardian")
                callback.callback(-119, msg)
                this@AccountModule.needGuardian()
            }

        })
    }

    fun switchRoleForInvoke(callback: IInvokeCallback) {
        // A successful role switch is treated as a logout. Failure reuses logout's -104 code with
        // a fixed message and drops the channel's code.
        switchRole(object : ISwitchRoleCallback {
            override fun onSuccess(msg: String) {
                callback.callbackSuccess(msg)
                ComboLoginManager.logoutSuccess() // 切换账号逻辑和登出逻辑一样
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, "mdk switch role failed")
            }
        })
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(object : IGuestBindCallback {
            override fun onSuccess(msg: String) {
                callback.callbackSuccess(msg)
            }

            override fun onFailed(code: Int, e: Exception) {
                // The channel's failure code is passed through to the game unchanged, unlike most
                // handlers here, which use fixed codes.
                callback.callback(code, e.message ?: "")
            }
        })
    }

    fun createRoleForInvoke(params: String?) {
        // User data is updated from params before the channel is told about the new role.
        ComboLoginManager.resolveUserData(params)
        channelModule.createRole()
    }

    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        // The internal notice object is called only when present, because of the safe call; the
        // channel is notified in either case.
        ComboInternal.noticeInternal()?.levelUp(params)
        channelModule.levelUp()
    }

    fun setServerIdForInvoke(params: String?) {
        // A null or empty params changes nothing. Otherwise the raw string is stored as the server
        // id as is and also passed to the notice object.
        if (!TextUtils.isEmpty(params)) {
            SDKData.getInstance().gameData.serverId = params!!
            ComboInternal.noticeInternal()?.setServerID(params)
        }
    }

    // Two stages. ComboLoginManager creates the order from the game's values, then the channel
    // pays with the order id and amount from that step's onSuccess, not the game's. priceTier
    // reaches only order creation. Argument order differs between the two calls: expend comes last
    // here, and currency comes after orderId in pay.
    fun payForInvoke(amount: Int?,
                              gameProductId: String?,
                              currency: String?,
                              productName: String?,
                              productDesc: String?,
                              expend: String?,
                              orderId: String?,
                              notifyUrl: String?,
                              priceTier: String?,
                              callback: IInvokeCallback) {

        ComboLoginManager.createOrderId(amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                orderId,
                notifyUrl,
                priceTier,
                expend,
                extensionCreateOrderParams(),
                object : ComboLoginManager.ICreateOrderIdCallback {
                    override fun onFailure(code: Int, msg: String) {
                        // Order-creation failures keep ComboLoginManager's code and only prefix
                        // the message.
                        callback.callback(code, "mdk pay onFailure: $msg")
                    }

                    override fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?) {
                        pay(
                                realAmount,
                                gameProductId,
                                productName,
                                productDesc,
                                expend,
                                realOrderId,
                                currency,
                                foreignSerial,
                                encodeOrder,
                                object : IPayCallback {
                                    override fun onSuccess(msg: String, orderId: String?, updateUserData: Map<String, Any?>) {
                                        // Each entry of updateUserData is spread into the success
                                        // reply as an extra key/value pair.
                                        callback.callbackSuccess("mdkos pay success: $orderId", *(updateUserData.map { it.toPair() }.toTypedArray()))
                                    }

                                    override fun onFailure(code: Int, e: Exception) {
                                        // Payment failure answers -107. Cancel and unknown both
                                        // answer -108 with the same message text.
                                        callback.callback(-107, "mdkos pay failed cause: ${e.message}.")
                                    }

                                    override fun onCancel(msg: String?) {
                                        callback.callback(-108, "mdkos pay cancel: $msg")
                                    }

                                    override fun onUnknown(msg: String?) {
                                        callback.callback(-108, "mdkos pay cancel: $msg")
                                    }
                                }
                        )
                    }
                })
    }

    fun exitForInvoke(callback: IInvokeCallback) {
        // A confirm dialog comes first; what happens on each button is left to ExitConfirmAction.
        CommonUIManager.showDefaultConfirm(
                PlatformTools.getString("combo_platform_ensure_exit"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString("combo_platform_ensure"),
                ExitConfirmAction(callback)
        )
    }

    @Deprecated("use GET_PRODUCT_LIST")
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        // The price tier lookup goes through ComboLoginManager rather than the channel.
        ComboLoginManager.fetchPriceTier(params, PriceTierCallback(callback))
    }

    fun getProductListForInvoke(currency: String?, data: String?, callback: IInvokeCallback) {
        // This and the next two wrapper methods adapt channel results to the invoke callback
        // through dedicated callback classes.
        getProductList(currency, data, ProductListCallback(callback))
    }

    fun setProductsForInvoke(data: String?, callback: IInvokeCallback) {
        setProducts(data, SetProductsCallback(callback))
    }

    fun showPromotionalMessageForInvoke(callback: IInvokeCallback) {
        showPromotionalMessage(PromotionalMessageCallback(callback))
    }

    // Role level, role id and server id are read from SDKData game data, which
    // setServerIdForInvoke and the user-data updates write.
    override fun getRoleLevel() = SDKData.getInstance().gameData.roleLevel

    override fun hasForum() = channelModule.hasForum()

    override fun openForum() {
        channelModule.openForum()
    }

    // Read from init data rather than asked of the channel, unlike hasForum and the other has*
    // checks.
    override fun hasUserCenter(): Boolean = SDKData.getInstance().initData.enableUserCenter

    override fun getAccountName(): String? = channelModule.getAccountName()

    override fun getAsteriskAccountName(): String? = channelModule.getAsteriskAccountName()

    override fun openUserCenter() {
        channelModule.openUserCenter()
    }

    override fun closeUserCenter() = channelModule.closeUserCenter()

    override fun hasCustomerService() = channelModule.hasCustomerService()

    override fun openCustomerService() {
        channelModule.openCustomerService()
    }

    override fun hasScanLogin() = channelModule.hasScanLogin()

    override fun openScanCode(params: String) {
        channelModule.openScanCode(params)
    }

    override fun isAccountBindMobile() = channelModule.isAccountBindMobile()

    override fun isAccountRealName() = channelModule.isAccountRealName()

    override fun getBindState(): String? = channelModule.getBindState()

    fun bindMobileForInvoke(callback: IInvokeCallback) {
        // Dispatcher routes none of these four bind and verify methods. Each has only a result
        // callback and reports success with whatever result the channel gives, even null.
        bindMobile(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_mobile success", result)
            }
        })
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_email success", result)
            }
        })
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_real_name success", result)
            }
        })
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("verify_email success", result)
            }
        })
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelModule.setAccount(uid, token, account)
    }

    override fun logout(callback: ILogoutCallback?) {
        // The dialog shows a localized confirm text with cancel and ensure buttons. The callback,
        // which may be null, is handed to LogoutConfirmAction.
        CommonUIManager.showDefaultConfirm(PlatformTools.getString("combo_platform_ensure_logout"),
                PlatformTools.getString("combo_platform_cancel"),
                PlatformTools.getString("combo_platform_ensure"),
                LogoutConfirmAction(callback))
    }

    override fun logoutWithoutConfirm(callback: ILogoutCallback) {
        // No dialog here; the callback goes straight to the channel.
        channelModule.logoutWithoutConfirm(callback)
    }

    override fun init(context: Application) {
        // Order: start anti-indulgence, install ComboLoginManager's logout callback, then
        // initialize the channel with the application.
        AntiIndulgenceManagerV2.getInstance().init()
        ComboLoginManager.setComboLogoutCallback(ComboLogoutCallback())
        channelModule.init(context)
    }

    override fun setEnvironment(env: Int) {
        // Config is reloaded before the channel switches environment.
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelModule.setEnvironment(env)
    }

    override fun getRoleId() = SDKData.getInstance().gameData.roleId

    override fun getServerId() = SDKData.getInstance().gameData.serverId

    internal fun enterGameSuccess(params: String?) {
        // Shared completion step for both enter_game and will_enter_game. It logs the event,
        // records role info, starts anti-indulgence tracking and then tells ComboLoginManager.
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME_SUCCESS)
        SDKInternalTracer.setGameRoleInfo(params)
        AntiIndulgenceManagerV2.getInstance().start()
        ComboLoginManager.enterGameSuccess(params)
    }

    override fun bindEmail(callback: IResultCallback) {
        // From here to the end, each override passes its arguments unchanged to the one channel
        // instance and returns its result.
        channelDelegate.bindEmail(callback)
    }

    override fun bindMobile(callback: IResultCallback) {
        channelDelegate.bindMobile(callback)
    }

    override fun bindRealName(callback: IResultCallback) {
        channelDelegate.bindRealName(callback)
    }

    override fun cloudGameLogin(callback: ILoginCallback) {
        channelDelegate.cloudGameLogin(callback)
    }

    override fun createRole() {
        channelDelegate.createRole()
    }

    override fun exitGame(callback: IExitCallback) {
        channelDelegate.exitGame(callback)
    }

    override fun exitType(): ExitType {
        return channelDelegate.exitType()
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return channelDelegate.extensionCreateOrderParams()
    }

    override fun getAccountId(): String? {
        return channelDelegate.getAccountId()
    }

    override fun getAccountType(): String? {
        return channelDelegate.getAccountType()
    }

    override fun getLoginData(): LoginData? {
        return channelDelegate.getLoginData()
    }

    override fun guestBindPhone(callback: IGuestBindCallback) {
        channelDelegate.guestBindPhone(callback)
    }

    override fun invalidLoginState() {
        channelDelegate.invalidLoginState()
    }

    override fun levelUp() {
        channelDelegate.levelUp()
    }

    override fun login(callback: ILoginCallback) {
        channelDelegate.login(callback)
    }

    override fun logoutType(): LogoutType {
        return channelDelegate.logoutType()
    }

    override fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, callback: IPayCallback) {
        // Called from payForInvoke with the order values from order creation, not the game's
        // original ones.
        channelDelegate.pay(
                amount,
                gameProductId,
                productName,
                productDesc,
                expend,
                orderId,
                currency,
                foreignSerial,
                encodeOrder,
                callback
        )
    }

    override fun realInit(callback: IAccountModuleInitCallback) {
        channelDelegate.realInit(callback)
    }

    override fun registerNotifyCallback(callback: IMiHoYoSDKNotifyCallback) {
        channelDelegate.registerNotifyCallback(callback)
    }

    override fun setLanguage(lang: String) {
        channelDelegate.setLanguage(lang)
    }

    override fun switchRole(callback: ISwitchRoleCallback) {
        channelDelegate.switchRole(callback)
    }

    override fun verifyEmail(callback: IResultCallback) {
        channelDelegate.verifyEmail(callback)
    }

    override fun getProductList(currency: String?, data: String?, callback: IProductListCallback) {
        productDelegate.getProductList(currency, data, callback)
    }

    override fun needGuardian() {
        // needGuardian and needRealName are the channel hooks that the will_enter_game gate calls
        // after it has answered -119 or -118.
        productDelegate.needGuardian()
    }

    override fun needRealName() {
        productDelegate.needRealName()
    }

    override fun onGameEnter(userId: String, region: String) {
        // Game lifecycle events are forwarded to the channel with nothing else done here.
        gameDelegate.onGameEnter(userId, region)
    }

    override fun onGameExit() {
        gameDelegate.onGameExit()
    }

    override fun onGameInit() {
        gameDelegate.onGameInit()
    }

    override fun setProducts(data: String?, callback: IProductListCallback) {
        productDelegate.setProducts(data, callback)
    }

    override fun showPromotionalMessage(callback: IPromotionalMessageCallback) {
        productDelegate.showPromotionalMessage(callback)
    }


}
