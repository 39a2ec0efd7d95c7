/*
 * Holds order data whose fields map to JSON keys such as order_no and product_type, with getters
 * for all seven fields and setters only for productId and productType. Every accessor and toString
 * first reads the shared static m__m. When it is non-null and isRedirect is true for that member's
 * fixed index (0 to 9), the invocationDispatch result replaces the backing-field read or write. A
 * dispatcher must therefore use the same numbering.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CreateOrderEntity {
    companion object {
        // Hotfix hook; the patch runtime sets this field by name
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * These vals have no setter, so after their empty-string initializers only reflective writes,
     * such as Gson filling fields, can change them.
     */
    @SerializedName("order_no")
    @Expose
    val orderNo = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                // The cast throws if the dispatch returns null or a non-String, so a redirect of
                // these non-null getters must return a String.
                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY) as String
            } else field
        }
    val currency = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY) as String
            } else field
        }
    val amount = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY) as String
            } else field
        }

    @SerializedName("foreign_serial")
    @Expose
    val foreignSerial = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY) as String
            } else field
        }

    @SerializedName("encode_order")
    @Expose
    val encodeOrder = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY) as String
            } else field
        }

    @SerializedName("product_id")
    var productId: String? = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY) as String?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                // A redirected setter skips the backing field, so the getter keeps returning the
                // old value unless the dispatched code changes it.
                runtimeDirector.invocationDispatch(6, this, value)
            } else {
                field = value
            }
        }

    @SerializedName("product_type")
    var productType: String = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY) as String
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, value)
            } else {
                field = value
            }
        }

    /**
     * Reads through the getters rather than the fields, so any redirected getter also changes this
     * text. productId is unquoted because it may be null, printing productId=null.
     */
    override fun toString(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY) as String
        } else {
            "CreateOrderEntity(" + "orderNo='" + orderNo + '\'' + ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", foreignSerial='" + foreignSerial + '\'' +
                ", encodeOrder='" + encodeOrder + '\'' +
                ", productId=" + productId +
                ", productType='" + productType +
                '\'' + ')'
        }
    }
}
