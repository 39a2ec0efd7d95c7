package com.torvinor.support.basewebview

import com.landaren.combo.language.MultiLangManager

/** Texts of the web view pages, from the SDK's language table. */
object Tools {
    @JvmStatic
    fun getString(key: String): String = MultiLangManager.getString(key)
}
