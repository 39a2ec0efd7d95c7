/*
 * Holds the SDK's init settings, with fields named by @SerializedName filled by Gson, and answers
 * which login options to show. The scene, identity and guest checks read single fields.
 * supportOtherLogin and supportGuestLogin combine server values with local string resources, the
 * sub channel id and the running game version from SDKInfo.callerInfo. Each accessor and method
 * first checks the companion's RuntimeDirector. If it is set and isRedirect(index) is true, the
 * call goes to invocationDispatch and the result is cast to the member's type; otherwise the local
 * code runs.
 */
package com.dalvivex.sdk.platform.entity

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.ResUtils

class InitConfig {

    companion object {
        /**
         * Shared by all instances; while it is null, every member runs its local code. Each index
         * from 0 to 22 is used by exactly one member, so an index must stay tied to its member.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * There is no public setter, and isSuccess treats the default 0 as a failed init; for example,
     * id 5 makes isSuccess true.
     */
    var id = 0
        private set
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }

    @Expose
    @SerializedName("game_key")
    val gameKey: String = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    val client: String = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    val identity: String = "I_IDENTITY"
        get() {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                return director.invocationDispatch(3, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * This is the fallback answer of supportGuestLogin when the game version is not listed in
     * supportVersionForTourist.
     */
    var guest: Boolean = false
        private set
        get() {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }

    val scene: String = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    @Expose
    @SerializedName("disable_regist")
    var disableRegist: Boolean = false
        private set
        get() {
            val director = m__m
            if (director != null && director.isRedirect(6)) {
                return director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }

    @Expose
    @SerializedName("thirdparty")
    val supportThirdParty: List<String> = ArrayList()
        get() {
            val director = m__m
            if (director != null && director.isRedirect(7)) {
                return director.invocationDispatch(7, this, *ArrayHelper.EMPTY) as List<String>
            }
            return field
        }

    /**
     * Comma-separated game versions for which guest login is offered even when guest is false; an
     * empty string means no override.
     */
    @Expose
    @SerializedName("ignore_versions")
    val supportVersionForTourist: String = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect(8)) {
                return director.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    // Third party name -> comma separated game versions for which that login is hidden
    @Expose
    @SerializedName("thirdparty_ignore")
    var thirdPartyIgnore: Map<String, Any>? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(9)) {
                return director.invocationDispatch(9, this, *ArrayHelper.EMPTY) as Map<String, Any>?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(10)) {
                director.invocationDispatch(10, this, value)
                return
            }
            field = value
        }

    @SerializedName("thirdparty_login_configs")
    var thirdPartyLoginConfig: Map<String, Map<String, Any>>? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(11)) {
                return director.invocationDispatch(11, this, *ArrayHelper.EMPTY) as Map<String, Map<String, Any>>?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(12)) {
                director.invocationDispatch(12, this, value)
                return
            }
            field = value
        }

    val isSuccess: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect(14)) {
                return director.invocationDispatch(14, this, *ArrayHelper.EMPTY) as Boolean
            }
            return id != 0
        }

    val isNormal: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect(15)) {
                return director.invocationDispatch(15, this, *ArrayHelper.EMPTY) as Boolean
            }
            // TextUtils.isEmpty makes the default "" count as normal. So scene "S_ACCOUNT" is
            // normal, while "S_TEMPLE" and "S_USER" are not and match isTemple and isUser instead.
            return TextUtils.isEmpty(scene) || "S_NORMAL" == scene || "S_ACCOUNT" == scene
        }

    val isTemple: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect(16)) {
                return director.invocationDispatch(16, this, *ArrayHelper.EMPTY) as Boolean
            }
            return "S_TEMPLE" == scene
        }

    val isUser: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect(17)) {
                return director.invocationDispatch(17, this, *ArrayHelper.EMPTY) as Boolean
            }
            return "S_USER" == scene
        }

    fun needIdentity(mobile: String?): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(18)) {
            return director.invocationDispatch(18, this, mobile) as Boolean
        }
        // True for the default identity "I_IDENTITY", so a config whose identity is never replaced
        // requires identity; any other value returns false.
        return "I_IDENTITY" == identity
    }

    fun supportOtherLogin(): List<String> {
        val director = m__m
        if (director != null && director.isRedirect(19)) {
            return director.invocationDispatch(19, this, *ArrayHelper.EMPTY) as List<String>
        }
        // Twitter is always offered
        val channelEnabled: MutableList<String> = mutableListOf(
            AccountEntity.getThirdPartyTypeName(6)
        )

        // Facebook is added only when the app's "facebook_app_id" string resource is non-empty, so
        // a build without it never offers Facebook even if the server lists it.
        if (!TextUtils.isEmpty(ResUtils.getString(ComboApplication.getContext(), "facebook_app_id"))) {
            channelEnabled.add(AccountEntity.getThirdPartyTypeName(AccountEntity.TYPE_FACEBOOK))
        }
        // Google needs both a sub channel id other than 4 and a non-empty
        // "google_login_server_client_id" resource.
        if (SDKInfo.subChannelId() != 4 &&
            !TextUtils.isEmpty(ResUtils.getString(ComboApplication.getContext(), "google_login_server_client_id"))) {
            channelEnabled.add(AccountEntity.getThirdPartyTypeName(AccountEntity.TYPE_GOOGLE))
        }

        // 防止接口返回的三方列表数据超过手游集成支持范围 获取同时存在的数据
        val supported: MutableList<String> = ArrayList()
        // Walks the server list, not the local one, so the result keeps the server's order,
        // repeats duplicate names and is empty when supportThirdParty is empty. Example: server
        // list [A, B] with only B enabled locally yields [B], unless thirdPartyIgnore hides B for
        // the running version.
        supportThirdParty.forEach { thirdPartyName ->
            if (channelEnabled.contains(thirdPartyName) && supportOtherLoginByVersion(thirdPartyName)) {
                supported.add(thirdPartyName)
            }
        }
        return supported
    }

    fun supportGuestLogin(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(20)) {
            return director.invocationDispatch(20, this, *ArrayHelper.EMPTY) as Boolean
        }
        // An empty value skips the version check and returns guest directly.
        if (!TextUtils.isEmpty(supportVersionForTourist)) {
            val list: MutableList<String> = ArrayList();
            // Entries are compared exactly, without trimming. With "1.0,1.1" and game version
            // "1.1" this returns true even when guest is false, but "1.0, 1.1" would not match 1.1
            // because of the leading space.
            val split = supportVersionForTourist.split(",")
            split.forEach {
                list.add(it)
            }
            if (list.contains(SDKInfo.callerInfo.gameVersion)) {
                return true
            }
        }
        return guest;
    }

    private fun supportOtherLoginByVersion(name: String): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(21)) {
            return director.invocationDispatch(21, this, name) as Boolean
        }
        // Returns false only when the map holds a non-empty String for this name whose comma-split
        // parts include the current game version. A missing key, a non-String value or an empty
        // string keeps the login. Example: {B: "2.0,2.1"} hides B on 2.1 and shows it on 2.2.
        if (thirdPartyIgnore != null && !thirdPartyIgnore!!.isEmpty() && thirdPartyIgnore!!.containsKey(name)) {
            val arr = thirdPartyIgnore!![name]
            if (arr is String && !TextUtils.isEmpty(arr)) {
                return !arr.split(",").contains(SDKInfo.callerInfo.gameVersion)
            }
        }
        return true
    }

    override fun toString(): String {
        val director = m__m
        if (director != null && director.isRedirect(22)) {
            return director.invocationDispatch(22, this, *ArrayHelper.EMPTY) as String
        }
        // Reads through the getters, so members with a redirected getter show their dispatched
        // values here.
        return "InitConfig(id=$id, gameKey='$gameKey', thirdPartyLoginConfig='$thirdPartyLoginConfig', " +
                "client='$client', identity='$identity', guest=$guest, scene='$scene', disableRegist=$disableRegist, " +
                "supportThirdParty=$supportThirdParty, supportVersionForTourist='$supportVersionForTourist')"
    }

    /**
     * Its getter uses index 13 although it is declared last; the index, not the position,
     * identifies the member to the director.
     */
    @Expose
    @SerializedName("disable_mmt")
    var disableMMt = false
        private set
        get() {
            val director = m__m
            if (director != null && director.isRedirect(13)) {
                return director.invocationDispatch(13, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
}
