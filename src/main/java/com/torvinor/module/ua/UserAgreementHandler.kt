/*
 * Decides whether to show the user agreement page, and for overseas logged-in users the marketing
 * agreement as well, then records the user's answer. Entry points first put env and language into
 * UAContext and the config holders. They then read a UserAgreementCacheEntity from UARepository:
 * the external entry when there is no uid, or the internal entry keyed by uid. A needShow other
 * than -1 opens a page through ProtocolManager or OverseaProtocolManager and calls onShown, and
 * every skip clears CallbackManager and calls onSkip. After each decision, compareProtocol checks
 * cached versions against the server, and onAccept or onRefuse later store the answer and fire the
 * saved callbacks.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.remote.UAServerApi
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.Utility
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MessageUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IUAModule.IUACallback
import org.json.JSONObject

class UserAgreementHandler {

    /**
     * The nested object holds the single handler. The companion reads it on first load, and
     * because instance is a var it can be reassigned.
     */
    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }

    companion object {
        var instance = HandlerHolder.holder
    }

    /**
     * This is a getter, so the repository is fetched from ServiceLocator on every access rather
     * than kept in a field.
     */
    private val uaRepository: UARepository
            get() = ServiceLocator.provideUaRepository()

    /**
     * Defaults to true and is changed only through setEnable. When false, showWithToken skips
     * whatever the cache says.
     */
    private var internalUaEnable: Boolean = true

    init {
        Resources.loadConfig()
    }

    fun setEnv(env: String?) {
        // An env that fails Utility.numberValid is only logged, and nothing is changed, so the
        // later toInt call only runs on a value that passed the check.
        if (!Utility.numberValid(env)) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting environment from ua module failed",
                    "Env($env) is not string of a number"
                )
            )
            return
        }
        val envI = env!!.toInt()
        // The same integer env is pushed to UADomain, ConfigCenter and UAContext, and then the app
        // id is looked up for that env and SDKInfo.gameBiz().
        UADomain.setEnv(envI, SDKInfo.gameBiz())
        ConfigCenter.setEnv(envI, SDKInfo.gameBiz())
        UAContext.setEnv(envI)
        // Set App Id
        val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), SDKInfo.gameBiz())
        UAContext.setAppId(envInfo.appId.toString())
    }

    fun setLanguage(language: String?) {
        if (language.isNullOrEmpty()) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    "Setting language from ua module failed",
                    "Language is null or empty"
                )
            )
            return
        }
        UAContext.setLanguage(language)
    }

    fun showUserAgreement(callback: IUACallback) {
        showExternalUserAgreement(callback)
    }

    fun showUserAgreementWithParams(params: String?, callback: IUACallback) {
        try {
            // A null params throws from requireNotNull, and a missing env or language key throws
            // from getString; both are caught below. optString gives an empty string when game_biz
            // is absent.
            val json = JSONObject(requireNotNull(params))
            val env = json.getString("env")
            val language = json.getString("language")
            val gameBiz = json.optString("game_biz")
            require(!env.isNullOrEmpty())
            require(!language.isNullOrEmpty())
            // If env is not numeric, setEnv returns quietly, and env.toInt() below then throws
            // NumberFormatException, which turns into onSkip.
            setEnv(env)
            setLanguage(language)

            // Set App Id
            val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), gameBiz)
            UAContext.setAppId(envInfo.appId.toString())

            showExternalUserAgreement(callback)
        } catch (e: Exception) {
            val errMsg = MessageUtils.makeMessage(
                "Not show user agreement with parameters", "An error occurred", e)
            ComboLog.d(errMsg, e)
            callback.onSkip(errMsg)
            CallbackManager.clearCallback()
        }
    }

    fun showWithToken(params: String?, callback: IUACallback) {
        if (TextUtils.isEmpty(params)) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Empty params"
                )
            )
            return
        }
        // params is parsed into a string map, and only the uid, token and country_code keys are
        // read from it.
        val args = GsonUtils.toMaps<String>(params)
        val uid = args["uid"]
        val token = args["token"]
        if (uid.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "User Id is null or empty"
                )
            )
            return
        }

        val userAgreementCacheEntity = uaRepository.getInternalUserAgreementInfo(uid)
        // A missing cache counts as needing to show, since null != -1. For example, needShow 1
        // (refused earlier) shows again, while -1 (accepted) skips.
        val needShowUserAgreement = userAgreementCacheEntity?.needShow != -1

        // There are three routes: disabled skips, overseas goes to the marketing path (which also
        // needs token and country code), and otherwise the plain page opens only when needed.
        if (!internalUaEnable || ConfigCenter.currentConfig().isOversea) {
            if (!internalUaEnable) {
                CallbackManager.clearCallback()
                callback.onSkip(
                    MessageUtils.makeMessage(
                        "Not show user agreement with token",
                        "Internal user agreement is disabled"
                    )
                )
            } else {
                showUserAndMarketingAgreement(
                    uid,
                    args["token"],
                    args["country_code"],
                    callback,
                    needShowUserAgreement,
                    userAgreementCacheEntity
                )
            }
        } else {
            if (needShowUserAgreement) {
                openPageUserAgreement(uid, token, userAgreementCacheEntity, callback)
            } else {
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | not updated")
            }
        }

        // This runs for every branch above, including the disabled skip, but not after the early
        // returns for empty params or uid. The result is saved under this uid.
        compareProtocol(
            userAgreementCacheEntity,
            needShowUserAgreement
        ) {
            uaRepository.saveInternalUserAgreementInfo(uid, it)
        }
    }

    /**
     * This path has no uid or token, so it uses the external cache entry.
     */
    private fun showExternalUserAgreement(callback: IUACallback) {
        val entity = uaRepository.getExternalUserAgreementInfo()
        val needShowUserAgreement = entity?.needShow != -1

        if (needShowUserAgreement) {
            openPageUserAgreement(null, null, entity, callback)
        } else {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement",
                    "No update"
                )
            )
        }

        compareProtocol(entity, needShowUserAgreement) {
            uaRepository.saveExternalUserAgreementInfo(it)
        }
    }


    private fun showUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        countryCode: String?,
        callback: IUACallback,
        needShowUserAgreement: Boolean,
        cacheEntity: UserAgreementCacheEntity?
    ) {
        // Token and country code are checked here rather than in showWithToken because only the
        // overseas route needs them for the server request.
        if (token.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "User token is null or empty"
                )
            )
            return
        }
        if (countryCode.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    "Not show user agreement with token",
                    "Country code is null or empty"
                )
            )
            return
        }

        getMarketingAgreementInfo(
            uid,
            token,
            countryCode,
            needShowUserAgreement,
            cacheEntity,
            callback
        )
    }

    private fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
        needShowUserAgreement: Boolean,
        cacheEntity: UserAgreementCacheEntity?,
        callback: IUACallback
    ) {
        UAServerApi.getAgreementInfo(
            uid,
            token,
            countryCode,
            object : ComboResponseCallback<MarketingAgreementInfoEntity>() {
                // This is set in onSuccess and read only there, within this callback object.
                var showMarketingAgreement: Boolean = false

                override fun onSuccess(response: MarketingAgreementInfoEntity?) {
                    if (response != null) {
                        showMarketingAgreement = needShowMarketingAgreement(response)
                        val agreement = getMarketingAgreement(response)
                        // The combined page opens if either agreement needs showing, and the user
                        // agreement part may be false while the marketing part is true.
                        if (showMarketingAgreement || needShowUserAgreement) {
                            openPageUserAndMarketingAgreement(
                                uid,
                                token,
                                needShowUserAgreement,
                                cacheEntity,
                                agreement,
                                callback
                            )
                        } else {
                            CallbackManager.clearCallback()
                            callback.onSkip(
                                MessageUtils.makeMessage(
                                    "Not show user agreement with token",
                                    "No update"
                                )
                            )
                        }
                    } else {
                        CallbackManager.clearCallback()
                        callback.onSkip(
                            MessageUtils.makeMessage(
                                "Not show user agreement with token",
                                "Empty response"
                            )
                        )
                    }
                }

                // A failed request is reported as "No update", the same message as the case where
                // nothing changed.
                override fun onFailure(errCode: Int, t: Throwable?) {
                    CallbackManager.clearCallback()
                    callback.onSkip(
                        MessageUtils.makeMessage(
                            "Not show user agreement with token",
                            "No update"
                        )
                    )
                }
            })
    }


    private fun compareProtocol(
        cacheEntity: UserAgreementCacheEntity?,
        isShow: Boolean,
        modifiedCallback: (UserAgreementCacheEntity) -> Unit
    ) {
        // Without a cache, versions 0 and 0 are sent. isShow and the save lambda are passed on to
        // CompareProtocolCallback.
        UAServerApi.compareProtocolVersion(
            major = cacheEntity?.major ?: 0,
            minimum = cacheEntity?.minimum ?: 0,
            callback = CompareProtocolCallback(cacheEntity, isShow, modifiedCallback)
        )
    }

    private fun needShowMarketingAgreement(info: MarketingAgreementInfoEntity): Boolean {
        // Only the first entry is examined. The result is true for reason AGREEMENT_UPDATE or
        // NEW_AGREEMENT, and false for a null list, an empty list or a null first entry.
        if (!info.marketingAgreementEntities.isNullOrEmpty() && info.marketingAgreementEntities!![0] != null) {
            if (info.marketingAgreementEntities!![0]!!.reason == "AGREEMENT_UPDATE") {
                return true
            } else if (info.marketingAgreementEntities!![0]!!.reason == "NEW_AGREEMENT") {
                return true
            }
        }
        return false
    }

    private fun getMarketingAgreement(info: MarketingAgreementInfoEntity): MarketingAgreementEntity? {
        // This follows the same first-entry rule as needShowMarketingAgreement and returns null
        // otherwise.
        return if (!info.marketingAgreementEntities.isNullOrEmpty() && info.marketingAgreementEntities!![0] != null) {
            info.marketingAgreementEntities!![0]
        } else null
    }

    private fun openPageUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        needShowUserAgreement: Boolean,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        callback: IUACallback
    ) {
        // Example: with a null cache, isNewUser is true and needCheckUserAgreement is false. With
        // a cache where isUpdate is true and needShowUserAgreement is true, both flags are sent as
        // new user false and check true.
        val needCheckUserAgreement =
            (userAgreementCacheEntity?.isUpdate ?: false) && needShowUserAgreement
        val isNewUser = userAgreementCacheEntity == null
        OverseaProtocolManager.showAgreement(
            uid,
            token,
            isNewUser,
            needCheckUserAgreement,
            marketingAgreementEntity
        )
        // onShown fires as soon as the page is requested, not after the user answers. The answers
        // arrive through onAccept or onRefuse.
        callback.onShown()
    }

    private fun openPageUserAgreement(
        uid: String?,
        token: String?,
        userAgreementCacheEntity: UserAgreementCacheEntity?,
        callback: IUACallback
    ) {
        // A null cache means the page is shown as not updated.
        val agreementUpdated = userAgreementCacheEntity?.isUpdate ?: false
        ProtocolManager.showAgreement(uid, token, agreementUpdated)
        callback.onShown()
    }

    fun hide() {
        // The page is closed only through a broadcast sent with the application context, and this
        // class keeps no record of whether a page is open.
        val intent = Intent()
        intent.action = "mihoyo_user_agreement_finish"
        ComboApplication.getContext().sendBroadcast(intent)
    }

    fun setEnable(enable: Boolean) {
        internalUaEnable = enable
    }

    fun onAccept(
        needRecordMarketingAgreementState: Boolean,
        uid: String?,
        token: String?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        haveAgreedToMarketingAgreement: Boolean
    ) {
        // Storing -1 makes later needShow checks skip. The callbacks are invoked and then cleared,
        // so each fires at most once.
        saveUserAgreementCache(uid, -1)
        CallbackManager.callbackInvoke(AcceptCallback)
        CallbackManager.clearCallback()
        // Marketing consent is posted only when recording was requested and the entity, uid and
        // token are all present. Its operation is ACCEPT or DENY depending on the user's choice.
        if (needRecordMarketingAgreementState && marketingAgreementEntity != null && uid != null && token != null) {
            val map = mutableMapOf(
                "agreement_id" to marketingAgreementEntity.agreementId.toString(),
                "agreement_version" to marketingAgreementEntity.agreementVersion.toString(),
                "operation" to if (haveAgreedToMarketingAgreement) "ACCEPT" else "DENY",
                "token" to token,
                "uid" to uid
            )
            UAServerApi.operateAgreement(map, AcceptAgreementCallback())
        }
    }

    fun onRefuse(uid: String?) {
        // Only -1 suppresses the page, so after storing 1 a refused user sees the agreement again
        // on the next call.
        saveUserAgreementCache(uid, 1)
        CallbackManager.callbackInvoke(RefuseCallback)
        CallbackManager.clearCallback()
    }

    private fun saveUserAgreementCache(uid: String?, showStatus: Int) {
        // A null or empty uid selects the external entry, and otherwise the internal entry for
        // that uid is used. A missing entry becomes a new UserAgreementCacheEntity, and only
        // needShow is changed before saving to the same store.
        val userAgreementCacheEntity = if (uid.isNullOrEmpty()) {
            uaRepository.getExternalUserAgreementInfo()
        } else {
            uaRepository.getInternalUserAgreementInfo(uid)
        } ?: UserAgreementCacheEntity()
        userAgreementCacheEntity.needShow = showStatus
        if (uid.isNullOrEmpty()) {
            uaRepository.saveExternalUserAgreementInfo(userAgreementCacheEntity)
        } else {
            uaRepository.saveInternalUserAgreementInfo(uid, userAgreementCacheEntity)
        }
    }
}
