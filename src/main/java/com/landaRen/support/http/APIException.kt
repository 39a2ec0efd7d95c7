package com.landaRen.support.http

/**
 * A server answer whose retcode is not 0: the retcode, the message meant for the user, and the
 * data the answer carried. The predicates name the retcodes that the SDK's flows act on.
 */
class APIException @JvmOverloads constructor(
    val code: Int,
    val describe: String?,
    val data: Any? = null
) : RuntimeException(describe) {

    fun isTokenInvalid(): Boolean = code == TOKEN_INVALID
    fun isTicketInvalid(): Boolean = code == TICKET_INVALID
    fun isGuestFull(): Boolean = code == GUEST_FULL
    fun isGuestDisable(): Boolean = code == GUEST_DISABLE

    val isTokenInvalidWhenPay: Boolean get() = code == TOKEN_INVALID_WHEN_PAY
    val isPayRisk: Boolean get() = code == PAY_RISK
    val isSpecificRisk: Boolean get() = code == SPECIFIC_RISK
    val isAi: Boolean get() = code == AI_LIMIT
    val isPayLimit4Janpan: Boolean get() = code == PAY_LIMIT_JAPAN
    val isPurchaseCancel: Boolean get() = code == PURCHASE_CANCEL

    companion object {
        const val TOKEN_INVALID = -210
        const val TICKET_INVALID = -3205
        const val GUEST_FULL = -3101
        const val GUEST_DISABLE = -3102
        const val TOKEN_INVALID_WHEN_PAY = -3001
        const val PAY_RISK = -3501
        const val SPECIFIC_RISK = -3502
        const val AI_LIMIT = -3503
        const val PAY_LIMIT_JAPAN = -3504
        const val PURCHASE_CANCEL = -3505
    }
}
