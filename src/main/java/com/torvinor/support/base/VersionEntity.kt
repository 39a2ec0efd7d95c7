package com.torvinor.support.base

/** The version of a language table, as the server serves it and the cache file holds it. */
data class VersionEntity(val version: Int)
