package com.torvinor.support.base.entity

/** The fonts the server offers for download. */
data class FontRootEntity(val fonts: List<FontEntity>? = null) {
    data class FontEntity(val name: String = "", val url: String = "", val md5: String = "")
}
