package com.landaren.astrolabe.core

/** Run mode of Astrolabe; any mode other than RELEASE turns logging on. */
enum class Mode {
    DEBUG, RELEASE
}
