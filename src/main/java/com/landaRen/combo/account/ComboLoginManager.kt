/*
 * Coordinates the account, payment and game lifecycle calls against a backend reached through
 * ComboNetClient, with each request named by a URL id and wrapped in its own request config.
 * Shared state lives in the SDKData and SDKInfo singletons. loginVerify fills SDKData.userData and
 * resolveUserData fills gameData, and later calls such as createOrderId, startWillEnterGame and
 * getRedPoint read those fields back, so login and enterGameSuccess must come first for the values
 * to be set. Network results arrive through ComboResponseCallback overrides that turn server
 * outcomes into the caller's interface callbacks, often together with progress, toast or dialog
 * UI. logoutSuccess clears user and game data, and lifecycle events go out to each registered
 * module that implements IGameLifecycle.
 */
package com.landaren.combo.account

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper
import com.landaren.platform.sdk.devicefp.ConfigBuilder
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * As a singleton, this object keeps the channel module, the logout callback and the last verify
 * entity process-wide, shared by every caller.
 */
object ComboLoginManager {
    /**
     * Must be set through setAccountModuleImpl before a login verification fails, because the
     * failure path reads it and a lateinit property throws when it is read unset.
     */
    private lateinit var accountModule: IChannelModule

    private var comboLogoutCallback: IComboLogoutCallback? = null

    /**
     * Bound to the main looper so runOnUiThread can post work onto the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the entity from the latest successful comboLoginVerify, and only this object can
     * assign it.
     */
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
        private set

    fun setAccountModuleImpl(accountModule: IChannelModule) {
        this.accountModule = accountModule
    }

    /**
     * Only one logout callback is kept, so a later call replaces the earlier one.
     */
    fun setComboLogoutCallback(logoutCallback: IComboLogoutCallback) {
        comboLogoutCallback = logoutCallback
    }

    /**
     * Runs verification on the main thread. It then either finishes login at once or, when a user
     * agreement component exists, shows that first and lets ComboLoginUACallback deliver the final
     * result.
     */
    fun comboLoginVerify(extensionParams: JSONObject, result: IComboLoginCallback) {
        // Posting is needed because the success and failure branches touch dialogs, toasts and the
        // progress view.
        runOnUiThread {
            loginVerify(extensionParams, object : IComboLoginVerifyCallback {
                override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                    // Stored before the agreement branch, so the entity is readable through
                    // loginVerifyEntity even while the agreement is still on screen.
                    loginVerifyEntity = verifyEntity
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                    // 如果打开了用户协议
                    if (ComboInternal.uaInternal() == null) {
                        result.onSuccess(verifyEntity)
                        ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                    } else {
                        // loginVerify replaced userData before it called onSuccess, so the openId
                        // here belongs to the account just verified.
                        val userData = SDKData.getInstance().userData
                        val params: MutableMap<String, Any?> = mutableMapOf()
                        params["token"] = extensionParams.optString("token")
                        params["uid"] = userData?.openId
                        params["country_code"] = extensionParams.optString("country_code")
                        ComboInternal.uaInternal()?.showWithToken(JSONHelper.toJSONString(params),
                                ComboLoginUACallback(result, verifyEntity))
                    }
                }

                override fun onFailed(code: Int, message: String) {
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                    // The caller always receives -999 and a fixed text. The server code and
                    // message only decide the logout, dialog and toast below.
                    result.onFailed(-999, "verify error!")
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)

                    // Channels whose logout type is LOGOUT_TYPE_OPEN_DIALOG stay signed in, and
                    // any other type is logged out with a null callback.
                    if (accountModule.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
                        accountModule.logout(null)
                    }

                    // For code -108 the message appears in a non-cancelable dialog that the user
                    // must confirm with OK, and any other code gets a toast.
                    if (code == -108) {
                        val dialog = EnsureTipsDialog(SDKConfig.getInstance().activity as Context, message,
                                PlatformTools.getString("tips_ok"))
                        dialog.setEnsureListener { dialog.dismiss() }
                        dialog.setCancelable(false)
                        dialog.show()
                    } else {
                        ToastUtils.show(message)
                    }

                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }
            })
        }
    }

    /**
     * Builds a signed request from the app id, channel id, device id and the extension JSON as one
     * string. It then converts the server entity into SDKData.userData before reporting success.
     */
    fun loginVerify(extensionParams: JSONObject, callback: IComboLoginVerifyCallback) {
        val params = HashMap<String, Any>()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["device"] = SDKInfo.deviceId()
        val data = extensionParams.toString()
        params["data"] = data
        // The signature covers the four fields above with the app key, and sign is added
        // afterwards, so it is not part of its own input.
        val sign = Tools.signNew(params, SDKInfo.envInfo.appKey)
        params["sign"] = sign
        ComboNetClient.default()
            .requestWithUrlId("comboLogin")
            .withRequestConfig(LoginVerifyRequestConfig(params))
            .enqueue(object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {
                    if (response == null) {
                        callback.onFailed(-999, "verify error, callback entity is null!")
                        return
                    }
                    // Values from the extension JSON override the converted entity, and a key that
                    // is absent leaves the server-derived field as it is.
                    val userData = response.toUserData()
                    extensionParams.opt("guest")?.let{
                        userData.guest = it as Boolean
                    }
                    extensionParams.opt("token")?.let{
                        userData.channelToken = it as String
                    }
                    extensionParams.opt("is_new_register")?.let{
                        userData.newAccount = it as Boolean
                    }
                    // Stored before callback.onSuccess so that the callback can already read the
                    // new user data.
                    SDKData.getInstance().userData = userData
                    callback.onSuccess(response)
                }

                override fun onFailure(errCode: Int, t: Throwable?) {
                    // A missing throwable or message reaches the callback as an empty string,
                    // while the toast gets the raw message.
                    val errMsg = t?.message ?: ""
                    ToastUtils.show(t?.message)
                    callback.onFailed(errCode, errMsg)
                }
            })
    }

    fun init(){

    }

    /**
     * Creates a server order and returns its id, amount and extra fields, but channel 1 skips the
     * server and echoes the game's own values.
     */
    fun createOrderId(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        gameOrderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String, Any?>?,
        createOrderIdCallback: ICreateOrderIdCallback
    ) {
        // MDK 渠道
        if (SDKInfo.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            // On this path the four callback positions carry gameOrderId, amount, priceTier and
            // notifyUrl, not the server order number, amount, foreign serial and encoded order
            // used further down.
            createOrderIdCallback.onSuccess(gameOrderId, amount, priceTier, notifyUrl)
            return
        }

        // who identifies the account and its token. order holds the purchase, with region and uid
        // taken from the gameData that resolveUserData fills.
        val who = HashMap<String, Any?>()
        who["channel_id"] = SDKInfo.channelId
        who["account"] = "${SDKData.getInstance().userData?.openId}"
        who["token"] = SDKData.getInstance().userData?.token

        val order = HashMap<String, Any?>()
        order["app_id"] = SDKInfo.envInfo.appId
        order["channel_id"] = SDKInfo.channelId
        order["account"] = "${SDKData.getInstance().userData?.openId}"
        order["country"] = SDKInfo.countryCode()
        order["currency"] = currency
        order["amount"] = amount
        order["region"] = SDKData.getInstance().gameData.serverId
        order["uid"] = SDKData.getInstance().gameData.roleId
        // Quantity is fixed at one item per order.
        order["goods_num"] = 1
        order["goods_id"] = productId
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["client_type"] = SDKInfo.clientType
        order["device"] = SDKInfo.deviceId()
        order["note"] = expend
        order["delivery_url"] = notifyUrl
        order["price_tier"] = priceTier

        val params = hashMapOf<String, Any?>(
                "who" to who,
                "order" to order
        )

        // special is sent only when it is non-null, serialized to a JSON string by GsonUtils.
        val specialInfo = special
        if (specialInfo != null) {
            params["special_info"] = GsonUtils.toString(specialInfo)
        }

        // The signature covers only the order map, not who or special_info.
        val sign = Tools.sign(order, SDKInfo.envInfo.appKey)
        params["sign"] = sign

        // The progress view shown here is hidden again in both onSuccess and onFailure.
        ProgressViewUtils.show(SDKConfig.getInstance().activity)
        MDKTracker.tracePay(0, 11)
        ComboNetClient.default()
            .requestWithUrlId("comboCreateOrder")
            .withRequestConfig(CreateOrderRequestConfig(params))
            .enqueue(object : ComboResponseCallback<PlatformApiServer.CreateOrderEntity>() {
                override fun onSuccess(response: PlatformApiServer.CreateOrderEntity?) {
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)

                    if (response == null) {
                        createOrderIdCallback.onFailure(-109, "create order failed,the data is null!")
                        return
                    }

                    val realOrderId = response.orderNo
                    // The amount from the entity is converted with toInt before it is passed on.
                    val realAmount = response.amount.toInt()
                    val foreignSerial = response.foreignSerial
                    val combineStr = response.encodeOrder
                    createOrderIdCallback.onSuccess(realOrderId, realAmount, foreignSerial, combineStr)
                }

                override fun onFailure(errCode: Int, t: Throwable?) {
                    val message = t?.message ?: ""

                    // Codes 122 and 135 show the server message in a dialog, and any other code
                    // shows a localized generic failure toast. The caller gets -109 either way,
                    // with the server code and message written into the text.
                    if (errCode == 122 || errCode == 135) {
                        val finalMessage = message

                        val dialog = EnsureTipsDialog(SDKConfig.getInstance().activity as Context, finalMessage,
                                PlatformTools.getString("tips_ok"))
                        dialog.setEnsureListener { dialog.dismiss() }
                        dialog.show()
                    } else {
                        ToastUtils.show(PlatformTools.getString("createOrder_failed"))
                    }

                    createOrderIdCallback.onFailure(-109,
                            "create order failed,code is $errCode and the msg is $message")

                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }
            })
    }

    /**
     * Asks the server about entering with the current role. App and account come from userData,
     * while region and uid come from gameData, so both should be filled before calling.
     * WillEnterGameResponseCallback maps the reply onto the given callback.
     */
    fun startWillEnterGame(willEnterGameCallback: IWillEnterGameCallback) {
        val params = hashMapOf<String, Any?>()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["open_id"] = SDKData.getInstance().userData?.openId
        params["combo_token"] = SDKData.getInstance().userData?.token
        val role = hashMapOf<String, Any?>()
        role["region"] = SDKData.getInstance().gameData.serverId
        role["uid"] = SDKData.getInstance().gameData.roleId
        params["role"] = role
        ComboNetClient.default().requestWithUrlId("beforeVerify")
                .withRequestConfig(WillEnterGameRequestConfig(params))
                .enqueue(WillEnterGameResponseCallback(willEnterGameCallback))
    }

    /**
     * Sets up device identity and fingerprinting, logs the init event and then notifies the
     * lifecycle modules, in that order.
     */
    fun gameInitSuccess() {
        BaseInfo.getInstance().gameInit()

        // The device id is initialized before the fingerprint config below reads
        // SDKInfo.deviceId().
        SDKInfo.initDeviceId(ComboApplication.getContext())

        //Combo Device Finger Init
        val envMapComboDeviceFP = hashMapOf(
            0 to Env.RELEASE,
            9 to Env.RELEASE,
            4 to Env.PRE,
            10 to Env.PRE,
            8 to Env.PTS,
            1 to Env.DEV,
            6 to Env.DEV,
            7 to Env.DEV_OS,
            3 to Env.DEV_OS,
            12 to Env.PTS_OS,
            5 to Env.PRE_OS,
            11 to Env.RELEASE_OS,
            2 to Env.RELEASE_OS
        )
        // The proxy is only used through ?., so a null instance silently skips both the logger and
        // the generation.
        val p = DeviceFPProxy.getInstance()
        //设置oaid log处理
        p?.setLogger(object : IDeviceFingerLogger {
            // Each fingerprint log line is written locally and also reported, with its code and
            // message sent as oaid_code and oaid_msg.
            override fun log(code: Int, msg: String) {
                LogUtils.i("oaid_result: $code, $msg")
                //上报oaid result和msg
                try {
                    val oaidResultMap = hashMapOf(Pair("oaid_code", code.toString()),
                        Pair("oaid_msg", msg))
                    KibanaDataReport.getInstance().report(oaidResultMap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        // SDKInfo.envInfo.env is looked up in envMapComboDeviceFP, and an env value with no entry
        // falls back to Env.DEV.
        DeviceFPProxy.getInstance()?.generateWithConfig(ConfigBuilder(SDKInfo.gameBiz())
            .deviceId(SDKInfo.deviceId())
            .platform(SDKInfo.clientType.toString())
            .env(envMapComboDeviceFP[SDKInfo.envInfo.env] ?: Env.DEV)
            .build())
        FrameworkTracker.log(FrameworkTracker.COMBO_INIT)

        // 对外抛出游戏初始化回调，先取内部
        ModulesManager.comboModules().forEach {
            // Every module from ModulesManager that implements IGameLifecycle gets onGameInit, and
            // the others are skipped.
            if (it is IGameLifecycle) {
                it.onGameInit()
            }
        }
    }

    //进入游戏
    fun enterGameSuccess(params: String?) {
        // The role data is parsed first so that getRedPoint and onGameEnter see the new role and
        // server.
        resolveUserData(params)
        getRedPoint(SDKData.getInstance().gameData)
        //对外抛出角色变更回调，先取内部
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameEnter(SDKData.getInstance().gameData.roleId, SDKData.getInstance().gameData.serverId)
            }
        }
    }

    //退出游戏
    fun exitGameSuccess() {
        // Only modules that implement IGameLifecycle are told about the exit.
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameExit()
            }
        }
    }

    fun logoutSuccess(){
        // The logout callback runs before user and game data are cleared, so it can still read
        // them.
        comboLogoutCallback?.onLogout()
        //hide uaInternal when logout
        val uaInternal = ComboInternal.uaInternal()
        uaInternal?.hide()
        val noticeInternal = ComboInternal.noticeInternal()
        noticeInternal?.logout()
        // After this, userData reads return null and gameData stays cleared until the next login
        // and enterGameSuccess.
        SDKData.getInstance().userData = null
        SDKData.getInstance().gameData.clear()
    }

    //获取SDK init 配置信息
    fun loadConfigWhenSetEnvironment() {
        // Fetches the init config. initSDKEnv runs on every outcome, so the agreement component is
        // enabled or disabled from initData.protocol even when the request fails or returns null;
        // in those cases it uses whatever initData already held.
        ComboNetClient.default()
                .requestWithUrlId("comboConfig")
                .withRequestConfig(LoadConfigRequestConfig)
                .enqueue(object : ComboResponseCallback<PlatformApiServer.InitEntity>() {
                    override fun onSuccess(response: PlatformApiServer.InitEntity?) {
                        if (response == null) {
                            initSDKEnv()
                            return
                        }
                        // initData is replaced before initSDKEnv so that protocol comes from this
                        // response.
                        SDKData.getInstance().initData = response.toInitData()
                        initSDKEnv()
                        // Notice and push settings are applied only when a response arrived.
                        ComboInternal.noticeInternal()?.setUrls(response.announceUrl)
                        ComboInternal.noticeInternal()?.setPicSwitch(response.isEnableAnnouncePicPopup.toString())
                        ComboInternal.pushInternal()?.setAliasType(response.pushAliasType.toString())
                    }

                    override fun onFailure(errCode: Int, t: Throwable?) {
                        LogUtils.e("getConfig failed:$errCode msg:${t?.message}")
                        initSDKEnv()
                    }

                    fun initSDKEnv() {
                        ComboInternal.uaInternal()?.setEnable(SDKData.getInstance().initData.protocol)
                    }
                })
    }
    
    /**
     * Resolves the currency and hands back the server's tier list unchanged.
     */
    fun fetchPriceTier(currency: String?, callback: IFetchPriceTierCallback) {
        // The game's params ({"currency":"USD"}) or the bare currency; CNY when none is given.
        val code = runCatching { JSONObject(currency!!).optString("currency") }.getOrDefault(currency)
        val paramsMap = HashMap<String, Any?>()
        paramsMap["currency"] = if (TextUtils.isEmpty(code)) "CNY" else code
        ComboNetClient.default()
                .requestWithUrlId("listPriceTier")
                .withRequestConfig(FetchProductListRequestConfig(paramsMap))
                .enqueue(object : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {
                    // A null response and a network failure both give -118 with the same message.
                    override fun onSuccess(response: PlatformApiServer.PriceTierListEntity?) {
                        if (response == null) {
                            callback.onFailed(-118, RuntimeException("get_price_tier failed: api error"))
                        } else {
                            callback.onSuccess(response.tiers)
                        }
                    }

                    override fun onFailure(errCode: Int, t: Throwable?) {
                        callback.onFailed(-118, RuntimeException("get_price_tier failed: api error"))
                    }
                })
    }

    /**
     * Matches each requested product's price_tier against the server tiers for the currency and
     * returns one map per matched product.
     */
    fun fetchProductList(currency: String?, data: String?, callback: IFetchProductListCallback) {
        try {
            // data must be a JSON array of objects with product_id and price_tier, and a value
            // that does not parse lands in the catch below. That catch covers only this setup,
            // because the response handlers run later, outside it.
            val productIdJsonArray = JSONArray(data)
            var currencyResult = currency
            // An empty or null currency becomes CNY.
            if (TextUtils.isEmpty(currencyResult)) {
                currencyResult = "CNY"
            }
            // An empty array fails before any request is sent.
            if (productIdJsonArray.length() == 0) {
                callback.onFailed(-118,
                        RuntimeException("getProductList failed: param data is empty"))
                return
            }
            MDKTracker.tracePay(0, 1)
            val paramsMap = HashMap<String, Any?>()
            paramsMap["currency"] = currencyResult
            ComboNetClient.default()
                    .requestWithUrlId("listPriceTier")
                    .withRequestConfig(FetchProductListRequestConfig(paramsMap))
                    .enqueue(object : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {
                        override fun onSuccess(response: PlatformApiServer.PriceTierListEntity?) {
                            if (response == null) {
                                callback.onFailed(-118,
                                        RuntimeException("getProductList failed: api error"))
                                MDKTracker.tracePay(0, 3)
                                return
                            }
                            val resultProductList: MutableList<HashMap<String, Any?>> = ArrayList()
                            // Entries that are not objects, or that lack product_id or price_tier,
                            // are skipped.
                            for (i in 0 until productIdJsonArray.length()) {
                                val productIdObject = productIdJsonArray.optJSONObject(i)
                                if (productIdObject != null) {
                                    val product = productIdObject.optString("product_id") //商品id
                                    val priceTier = productIdObject.optString("price_tier") //商品价格
                                    if (!TextUtils.isEmpty(product) && !TextUtils.isEmpty(priceTier)) {
                                        // Only the first price entry of each tier is read. Because
                                        // of the break, the first tier whose id equals the
                                        // requested price_tier wins.
                                        for (j in response.tiers.indices) {
                                            val tPriceData = response.tiers[j] ?: continue
                                            val tierId = tPriceData.tierId
                                            val tPriceList = tPriceData.gettPrice()
                                            if (!TextUtils.isEmpty(tierId) && tPriceList != null && !tPriceList.isEmpty()) {
                                                val tPrice = tPriceList[0]
                                                if (tPrice != null) {
                                                    val price = tPrice.price
                                                    val symbol = tPrice.symbol
                                                    if (!TextUtils.isEmpty(price) && TextUtils.equals(tierId, priceTier)) {
                                                        val realProductInfo = HashMap<String, Any?>()
                                                        realProductInfo["priceTier"] = priceTier
                                                        realProductInfo["productIdentifier"] = product
                                                        realProductInfo["price"] = price
                                                        // price is counted in hundredths, so price 699 with
                                                        // symbol $ gives showPrice $6.99.
                                                        realProductInfo["showPrice"] = symbol + String.format("%.2f", price.toDouble() / 100)
                                                        realProductInfo["currencySymbol"] = symbol
                                                        realProductInfo["countryCode"] = tPrice.country
                                                        val returnCurrency = tPrice.currency
                                                        // 返回了币种时沿用到后续商品
                                                        if (!TextUtils.isEmpty(returnCurrency)) {
                                                            currencyResult = returnCurrency
                                                        }
                                                        // currencyCode is the latest non-empty currency seen
                                                        // so far, or the request currency if no tier
                                                        // returned one.
                                                        realProductInfo["currencyCode"] = currencyResult
                                                        resultProductList.add(realProductInfo)
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Failure is reported only when no product matched, so partial matches
                            // succeed with just the matched items.
                            if (resultProductList.isEmpty()) {
                                callback.onFailed(-118,
                                        RuntimeException("getProductList failed: not find available price_tier"))
                                MDKTracker.tracePay(0, 3)
                            } else {
                                callback.onSuccess(resultProductList)
                                MDKTracker.tracePay(0, 2)
                            }
                        }

                        override fun onFailure(errCode: Int, t: Throwable?) {
                            callback.onFailed(-118, RuntimeException("getProductList failed: api error"))
                            MDKTracker.tracePay(0, 3)
                        }
                    })
        } catch (e: Exception) {
            callback.onFailed(-118,
                    RuntimeException("getProductList failed: param productId_list does not exists"))
            MDKTracker.tracePay(0, 3)
            ComboLog.w("getProductList failed: param productId_list does not exists", e)
        }
    }

    /**
     * Sends the role level, region and uid for the red point lookup, converting level and uid with
     * toIntSafely. RedPointResponseCallback handles the reply.
     */
    private fun getRedPoint(gameData: GameData) {
        val info = HashMap<String, Any>()
        info["game_biz"] = SDKInfo.gameBiz()
        info["player_level"] = gameData.roleLevel.toIntSafely()
        info["region"] = gameData.serverId
        info["uid"] = gameData.roleId.toIntSafely()
        ComboNetClient.default()
                .requestWithUrlId("getRedPoint")
                .withRequestConfig(RedPointRequestConfig(info))
                .enqueue(RedPointResponseCallback())
    }

    /**
     * Copies the known keys into gameData and the rest into gameData.extData. A null string
     * returns without change, while text that is not a JSON object throws from the JSONObject
     * constructor.
     */
    fun resolveUserData(params: String?) {
        params?:return
        val jObject = JSONObject(params)
        val jsonMap = jsonToMap(jObject)
        val gameData = SDKData.getInstance().gameData
        // Each known key is removed after copying, so the extData loop gets only the remaining
        // keys.
        jsonMap["server_id"]?.let {
            gameData.serverId = it.toString()
            jsonMap.remove("server_id")
        }
        jsonMap["server_name"]?.let {
            gameData.serverName = it.toString()
            jsonMap.remove("server_name")
        }
        jsonMap["role_id"]?.let {
            gameData.roleId = it.toString()
            jsonMap.remove("role_id")
        }
        jsonMap["role_name"]?.let {
            gameData.roleName = it.toString()
            jsonMap.remove("role_name")
        }
        jsonMap["role_level"]?.let {
            gameData.roleLevel = it.toString()
            jsonMap.remove("role_level")
        }
        jsonMap.entries.forEach {
            // The cast holds because jsonToMap reads every value with getString.
            gameData.extData.put(it.key, it.value as String)
        }
        // account_id is never removed, so it lands both in extData and here, and a missing key
        // sets an empty id.
        SDKInfo.callerInfo.accountId = jsonMap["account_id"] as String? ?: ""
    }

    /**
     * Values are read with getString, so the resulting map holds strings only.
     */
    private fun jsonToMap(jsonObject: JSONObject): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value: Any = jsonObject.getString(key)
            map[key] = value
        }
        return map
    }

    /**
     * Always posts, even when already on the main thread, so the block runs on a later loop turn
     * rather than inline.
     */
    private fun runOnUiThread(callback: () -> Unit) {
        mainHandler.post(callback)
    }

    private fun loginSuccess() {

    }

    /**
     * onSuccess gets the raw server entity, and onFailed gets the server code and message from
     * loginVerify.
     */
    interface IComboLoginVerifyCallback {
        fun  onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(code: Int, message: String)
    }

    /**
     * Adds onCanceled for callers of comboLoginVerify.
     */
    interface IComboLoginCallback : IComboLoginVerifyCallback{
        fun onCanceled()
    }

    /**
     * onSuccess receives the list of product maps built in fetchProductList, and onFailed always
     * gets -118 there.
     */
    interface IFetchProductListCallback {
        fun onSuccess(result: List<Any?>?)
        fun onFailed(code: Int, e: Exception?)
    }

    /**
     * onSuccess receives response.tiers unchanged.
     */
    interface IFetchPriceTierCallback {
        fun onSuccess(result: Any?)
        fun onFailed(code: Int, e: Exception?)
    }

    /**
     * onFailure from the server path in createOrderId always carries -109.
     */
    interface ICreateOrderIdCallback {
        fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?)
        fun onFailure(code: Int, message: String)
    }

    interface IWillEnterGameCallback {
        fun needRealName()
        fun onSuccess()
        fun needAntiIndulgence(msg: String?)
        fun needGuardian()
    }

    interface IComboLogoutCallback{
        fun onLogout()
    }

}
