/*
 * Copies two numeric config values into PersistenceWorker's shared limits once the production
 * config is ready, then unregisters itself so this runs only once.
 */
package com.torvinor.framework.module.report

import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter

class PersistenceConfigCallback : ComboProdConfig.IConfigReadyCallback {
    override fun whenReady(config: Map<String, Any?>) {
        config.get("report_local_max_count")?.let {
            PersistenceWorker.persistenceLimitation = it.toString().toDouble().toInt()
        }
        config.get("report_local_delete_percentage")?.let {
            PersistenceWorker.deprecatedPercentage = it.toString().toDouble().toInt()
        }
        ConfigCenter.prodConfig().unregisterConfigReadyCallback(this)
    }
}
