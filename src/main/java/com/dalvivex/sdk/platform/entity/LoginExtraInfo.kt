/*
 * Holds a login type given at construction and a third-party token. Each is read and written
 * through accessors that first offer the call, by index, to the companion's RuntimeDirector.
 */
package com.dalvivex.sdk.platform.entity

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class LoginExtraInfo(type: Int?) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Defaults to an empty string rather than null, though null can be assigned.
     */
    var thirdToken: String? = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    override fun toString(): String {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
        }
        // Goes through the getters, so redirected type and token values appear in the text.
        return "LoginExtraInfo(type=$type, thirdToken=$thirdToken)"
    }

    /**
     * Initialized from the constructor parameter, which may be null.
     */
    var type: Int? = type
        get() {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                return director.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                director.invocationDispatch(4, this, value)
                return
            }
            field = value
        }
}
