package com.torvinor.module.ua.data

/**
 * Stored agreement state: needShow -1 = accepted, 1 = refused or updated (show again); major and
 * minimum are the protocol version last seen; isUpdate marks a version newer than the accepted one.
 */
data class UserAgreementCacheEntity(
    var needShow: Int = 0,
    var major: Int = 0,
    var minimum: Int = 0,
    var isUpdate: Boolean = false
)
