package com.landaren.combo.info

/**
 * What the game told the SDK about itself; its values win over the SDK's own settings.
 */
data class CallerInfo(
    var game: String,
    var gameBiz: String,
    var gameVersion: String,
    var fullGameVersion: String,
    var language: String,
    var domainPrefix: String,
    var accountId: String
) {
    /** Null until the game sets one; the SDK's own device id is used meanwhile. */
    var deviceId: String? = null
}
