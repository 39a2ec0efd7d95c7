/*
 * Creates the agreement repository over the local data source on first request and returns that
 * same instance afterwards.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl

internal object ServiceLocator {
    private val uaRepository by lazy { UARepository(UALocalDataSourceImpl) }

    fun provideUaRepository(): UARepository = uaRepository
}
