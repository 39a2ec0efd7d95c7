package com.torvinor.support.base

/** Asset paths of the SDK's icons, by file name. */
object Icon {
    const val BASE = "sdk/image/mdkos/normal/"

    fun getIcon(name: String): String = BASE + name
}
