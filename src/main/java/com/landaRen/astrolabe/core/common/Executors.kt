package com.landaren.astrolabe.core.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** Background work of the plugins; delayed tasks go through schedule. */
val executor: ScheduledExecutorService by lazy { Executors.newScheduledThreadPool(2) }

/** One thread, so the tasks handed to it run one after another in order. */
val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
