/*
 * Holds a third-party login result as parsed by Gson: the account and two flags saying whether
 * reactivation or a device grant is still required. Each accessor and toString first asks the
 * companion's RuntimeDirector, then falls back to the stored values.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ThirdPartyLoginEntity {
    @Expose
    @SerializedName("account")
    private var accountValue: LoginEntity? = null

    var account: LoginEntity
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as LoginEntity
            }
            // Behaves like lateinit: reading before Gson or the setter has supplied an account
            // throws UninitializedPropertyAccessException.
            return accountValue
                ?: throw UninitializedPropertyAccessException("lateinit property account has not been initialized")
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
                return
            }
            accountValue = value
        }

    @Expose
    @SerializedName("reactivate_required")
    var reactivateRequired = false
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                director.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    @Expose
    @SerializedName("device_grant_required")
    var deviceGrantRequired = false
        get() {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                director.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    override fun toString(): String {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
        }
        // Reads account through its getter, so this throws when no account has been set.
        return "ThirdPartyLoginEntity(account=$account, reactivateRequired=$reactivateRequired, deviceGrantRequired=$deviceGrantRequired)"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
