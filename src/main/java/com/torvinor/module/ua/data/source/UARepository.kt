package com.torvinor.module.ua.data.source

/** The agreement state the handler reads and writes, backed by the local source. */
class UARepository(private val local: UALocalDataSource) : UALocalDataSource by local
