/*
 * Holds payment data (an integer amount plus product, order, notifyUrl, expend and currency
 * strings) that can travel between Android components as a Parcelable. It can also render the
 * amount as a decimal string. The Parcel constructor feeds the main constructor in the same order
 * writeToParcel writes, and getAmountStr relies on addZero for padding. Methods use redirect
 * indices 0 to 3 and getters use 4 to 12 on the shared static m__m, while the nested CREATOR
 * checks its own m__m with indices 0 and 1.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class GamePayEntity : Parcelable {
    companion object {
        // Hotfix hook; the patch runtime sets this field by name
        @JvmField
        var m__m: RuntimeDirector? = null

        @JvmField
        val CREATOR: CREATOR = CREATOR()
    }

    /**
     * These vals are assigned once in the main constructor straight to their backing fields. A
     * getter redirect can change what callers see but never the stored value.
     */
    val amount: Int
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY) as Int
            } else field
        }
    val productName: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val productId: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val productDesc: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val productType: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val orderId: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val notifyUrl: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                runtimeDirector.invocationDispatch(10, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val expend: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                runtimeDirector.invocationDispatch(11, this, ArrayHelper.EMPTY) as String?
            } else field
        }
    val currency: String?
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
                runtimeDirector.invocationDispatch(12, this, ArrayHelper.EMPTY) as String?
            } else field
        }

    /**
     * productType has no default while its neighbours do, so a caller that skips earlier defaulted
     * parameters must pass productType by name.
     */
    constructor(amount: Int, productName: String? = "", productId: String? = "",
                productDesc: String? = "", productType: String?, orderId: String? = "",
                notifyUrl: String? = "", expend: String? = "", currency: String? = "") {
        this.amount = amount
        this.productName = productName
        this.productId = productId
        this.productDesc = productDesc
        this.productType = productType
        this.orderId = orderId
        this.notifyUrl = notifyUrl
        this.expend = expend
        this.currency = currency
    }

    /**
     * Reads one int and then eight strings by position, matching writeToParcel. A null string
     * written there comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Treats amount as hundredths and puts a decimal point before the last two digits, so 1234
     * gives 12.34 and 100 gives 1.00.
     */
    fun getAmountStr(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY) as String
        } else {
            var toString = amount.toString()
            // Padding to three digits keeps one digit before the point: 5 becomes 005 and then
            // 0.05, and 42 becomes 042 and then 0.42.
            if (toString.length < 3) {
                toString = addZero(toString, 3 - toString.length)
            }
            val s = toString.substring(0, toString.length - 2)
            val s1 = toString.substring(toString.length - 2)
            "$s.$s1"
        }
    }

    /**
     * Prepends one zero per recursive call until count reaches 0, and a count of 0 or less returns
     * str unchanged. Each recursion passes the redirect check again, so a redirect at index 1 can
     * take over partway through the padding.
     */
    private fun addZero(str: String, count: Int): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, str, count) as String
        } else if (count > 0) addZero("0$str", count - 1) else str
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            // A redirected call writes nothing here, so the dispatched code must write the int and
            // the eight strings in the order the Parcel constructor reads them.
            runtimeDirector.invocationDispatch(2, this, parcel, flags)
        } else {
            parcel.writeInt(amount)
            parcel.writeString(productName)
            parcel.writeString(productId)
            parcel.writeString(productDesc)
            parcel.writeString(productType)
            parcel.writeString(orderId)
            parcel.writeString(notifyUrl)
            parcel.writeString(expend)
            parcel.writeString(currency)
        }
    }

    override fun describeContents(): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY) as Int
        } else 0
    }

    class CREATOR : Parcelable.Creator<GamePayEntity> {
        companion object {
            // Hotfix hook; the patch runtime sets this field by name
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * Builds through the Parcel constructor and then the main constructor, which write backing
         * fields directly, so no getter redirect runs while unparceling.
         */
        override fun createFromParcel(parcel: Parcel): GamePayEntity {
            val creatorRuntimeDirector = m__m
            return if (creatorRuntimeDirector != null && creatorRuntimeDirector.isRedirect(0)) {
                creatorRuntimeDirector.invocationDispatch(0, this, parcel) as GamePayEntity
            } else GamePayEntity(parcel)
        }

        /**
         * Returns an array of the requested size with all slots null.
         */
        override fun newArray(size: Int): Array<GamePayEntity?> {
            val creatorRuntimeDirector = m__m
            return if (creatorRuntimeDirector != null && creatorRuntimeDirector.isRedirect(1)) {
                creatorRuntimeDirector.invocationDispatch(1, this, size) as Array<GamePayEntity?>
            } else arrayOfNulls(size)
        }
    }
}
