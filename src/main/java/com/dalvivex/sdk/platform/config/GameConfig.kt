package com.dalvivex.sdk.platform.config

/** The game's settings for the account platform, and the role that entered the game. */
class GameConfig {
    var gameKey: String? = null
    var appKey: String? = null
    var deviceId: String? = null
    var lang: String? = null
    var roleId: String? = null
    var region: String? = null

    fun updateRoleInfo(roleId: String?, serverId: String?) {
        this.roleId = roleId
        this.region = serverId
    }
}
