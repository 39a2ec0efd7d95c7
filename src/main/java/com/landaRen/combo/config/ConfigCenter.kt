/*
 * Process-wide holder of environment settings read from two bundled asset files. init must run
 * before any other member, because it fills the lateinit fields, the environment list and the
 * production config. The current environment starts as env 0 and is replaced through setEnv. A
 * lookup that finds no match shows a toast and falls back to the first list entry, so the
 * environment file must contain at least one entry.
 */
package com.landaren.combo.config

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ConfigCenter {
    /**
     * Unset until init runs, so currentConfig() throws if it is called earlier.
     */
    private lateinit var currentConfig: EnvConfig
    /**
     * Used only for the error toasts, which therefore also depend on init.
     */
    private lateinit var applicationContext: Context
    private lateinit var runtimeConfig: RuntimeConfig
    private var configs: List<EnvConfig> = ArrayList()
    private val prodConfig = ComboProdConfig()

    fun init(context: Context) {
        applicationContext = context

        // The environment list is loaded before loadConfig runs, because loadConfig searches it.
        configs = loadEnvConfiguration(context = context)
        runtimeConfig = loadRuntimeConfiguration(context)
        currentConfig = loadConfig(env = 0)
        prodConfig.init(context)
    }

    private fun loadEnvConfiguration(context: Context): List<EnvConfig> {
        val em = context.assets.open("server_env_config.json").bufferedReader().use { r ->
            val content = r.readText();
            // TypeToken keeps the List<EnvConfig> element type, so Gson builds EnvConfig objects
            // rather than plain maps.
            val configs = Gson().fromJson<List<EnvConfig>>(content, object : TypeToken<List<EnvConfig>>() {}.type)
            return@use configs
        }

        return em
    }

    private fun loadRuntimeConfiguration(context: Context): RuntimeConfig {
        val em = context.assets.open("runtime_config.json").bufferedReader().use { r ->
            val content = r.readText();
            // The raw file text goes to RuntimeConfig unparsed.
            return@use RuntimeConfig(content)
        }
        return em
    }

    fun setEnv(env: Int) {
        currentConfig = loadConfig(env)
    }

    fun setEnv(env: Int, gameBiz: String) {
        currentConfig = loadConfig(env, gameBiz)
    }

    fun loadConfig(env: Int): EnvConfig {
        // If two entries share an env, the first one in file order wins; with no match, such as
        // env 7, a toast appears and the first entry is returned.
        return configs.firstOrNull { it.env == env } ?: run {
            showErrorToast("cannot find env: $env in runtime configurations.")
            configs[0]
        }
    }

    fun loadConfig(env: Int, gameBiz: String): EnvConfig {
        // An empty gameBiz ignores the business filter and matches on env alone.
        if (gameBiz == "") {
            return loadConfig(env)
        }
        return configs.firstOrNull { it.env == env && it.gameBiz == gameBiz } ?: run {
            showErrorToast("cannot find env=$env && biz=$gameBiz in runtime configurations.")
            configs[0]
        }
    }

    fun currentConfig(): EnvConfig {
        return currentConfig
    }

    fun configurations(): List<EnvConfig> {
        return configs
    }

    fun runtimeConfig(): RuntimeConfig {
        return runtimeConfig
    }

    fun prodConfig(): ComboProdConfig {
        return prodConfig
    }

    private fun showErrorToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
