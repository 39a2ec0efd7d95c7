/*
 * Stand-in server routes of the start-up config area (see StubServer): the client config that
 * ComboProdConfig pulls, the init config that ComboLoginManager asks for when the game sets the
 * environment, the language tables that MultiLangManager loads, and the alarm reports
 * that KibanaDataReport sends (ReportInterceptor's network alarms among them).
 */
package server

import com.google.gson.JsonObject

/** In-memory state of these routes; tests may change it. */
object ConfigState {
    /** The "vals" of the client config, by game biz; "" is used for any other biz. */
    val clientConfigs = mutableMapOf<String, MutableMap<String, Any?>>()

    /**
     * The init config (PlatformApiServer.InitEntity): the agreement at login, the user center, the
     * notices' announce URL, the pop-up pictures and the push alias type (2: sent at enter game).
     */
    val initConfig = mutableMapOf<String, Any?>()

    /** Version of the language tables; the SDK downloads a table when its own version differs. */
    @Volatile
    var languageVersion = 1

    /** Language tables by language code. */
    val languages = mutableMapOf<String, MutableMap<String, String>>()

    /** Report and alarm events received, in arrival order. */
    val reports = mutableListOf<JsonObject>()

    fun reset() {
        synchronized(this) {
            clientConfigs.clear()
            // A player with no email is asked to link one at login, again a week after skipping it.
            clientConfigs[""] = mutableMapOf("http_keep_alive_time" to 120, "report_black_list" to mapOf("key" to listOf<String>()),
                "email_bind_remind" to true, "email_bind_remind_interval" to 7)
            initConfig.clear()
            initConfig.putAll(mapOf("protocol" to true, "enable_user_center" to true,
                "announce_url" to "http://127.0.0.1:${StubServer.PORT}/notice/index.html?auth_appid=announcement",
                "enable_announce_pic_popup" to true, "push_alias_type" to 2))
            languageVersion = 1
            languages.clear()
            languages["zh-cn"] = mutableMapOf("refresh" to "刷新", "check_network" to "请检查网络")
            languages["ja"] = mutableMapOf("refresh" to "更新", "check_network" to "ネットワークを確認してください")
            reports.clear()
        }
    }

    init {
        reset()
    }
}

fun registerConfigRoutes(server: StubServer) {
    // Answer of ComboProdConfig.pullClientConfig: {"vals": {...}} for the game_biz asked.
    server.routes["/combo/comboConfigCenter"] = { call ->
        val biz = call.str("game_biz") ?: ""
        val vals = ConfigState.clientConfigs[biz] ?: ConfigState.clientConfigs[""]
        StubServer.ok(mapOf("vals" to vals))
    }
    // Answer of ComboLoginManager.loadConfigWhenSetEnvironment.
    server.routes["/combo/comboConfig"] = { _ -> StubServer.ok(ConfigState.initConfig) }
    // MultiLangManager reads these two without the envelope: {"version": n} and the table itself.
    server.routes["/combo/languageVersionAndroid"] = { _ ->
        mapOf("version" to ConfigState.languageVersion)
    }
    server.routes["/combo/languageDownloadAndroid"] = { call ->
        // An unknown language gets an empty table, so the SDK keeps its bundled one.
        ConfigState.languages[call.str("lang") ?: ""] ?: emptyMap<String, String>()
    }
    server.routes["/combo/kibanaReport"] = { call ->
        if (call.json.size() == 0) {
            StubServer.fail(-2, "empty report")
        } else {
            synchronized(ConfigState) { ConfigState.reports.add(call.json) }
            StubServer.ok(null)
        }
    }
}
