package com.torvinor.module.platform.data

/** The role that entered the game, as the game last told it. */
class GameData {
    var serverId: String = ""
    var serverName: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    val extData = HashMap<String, String>()

    fun clear() {
        serverId = ""
        serverName = ""
        roleId = ""
        roleName = ""
        roleLevel = ""
        extData.clear()
    }
}
