/* Stand-in for the Play billing library's request parameter classes (AAR-only library). */
package com.android.billingclient.api

class SkuDetailsParams private constructor(val type: String, val skus: List<String?>) {
    class Builder internal constructor() {
        private var type = ""
        private var skus: List<String?> = emptyList()
        fun setType(type: String): Builder = apply { this.type = type }
        fun setSkusList(skus: List<String?>): Builder = apply { this.skus = skus }
        /**
         * Builds with type or skus unset; the Play library throws IllegalArgumentException there.
         */
        fun build() = SkuDetailsParams(type, skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails, val obfuscatedAccountId: String?, val obfuscatedProfileId: String?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var accountId: String? = null
        private var profileId: String? = null
        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }
        fun setObfuscatedAccountId(id: String?): Builder = apply { accountId = id }
        fun setObfuscatedProfileId(id: String?): Builder = apply { profileId = id }
        /**
         * Unset skuDetails throws NullPointerException here, IllegalArgumentException in the Play
         * library.
         */
        fun build() = BillingFlowParams(skuDetails!!, accountId, profileId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String): Builder = apply { this.token = token }
        /**
         * Builds with no token set (here and in AcknowledgePurchaseParams); the Play library
         * throws IllegalArgumentException.
         */
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String): Builder = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class InAppMessageParams private constructor(val categories: Set<Int>) {
    class Builder internal constructor() {
        private val categories = mutableSetOf<Int>()
        fun addInAppMessageCategoryToShow(category: Int): Builder = apply { categories.add(category) }
        fun build() = InAppMessageParams(categories)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
