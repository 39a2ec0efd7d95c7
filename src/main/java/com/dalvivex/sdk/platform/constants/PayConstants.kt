package com.dalvivex.sdk.platform.constants

/** The store an order is paid in, as the order API names it. */
enum class PayPlat(val displayName: String) {
    GooglePlay("googleplay")
}

/** Whether a payment step runs in a new payment or in the retry of an unfinished one. */
enum class Scene { Pay, PayRetry }

/** The steps of a payment, as the business data reports name them. */
enum class PayScene { PayStart, CreateOrder, PayQuerySkuDetails, LaunchBilling, PayVerify, PayConsume, PayEnd }

/** The steps of retrying unfinished orders, as the business data reports name them. */
enum class PayRetryScene { PayRetryStart, PayRetryQuerySkuDetails, PayRetryVerify, PayRetryConsume, PayRetryEnd, Reissue }
