package com.torvinor.support.base.utils

/** Small checks on strings. */
object Utility {
    /** True when the text is a whole number. */
    @JvmStatic
    fun numberValid(text: String?): Boolean = text?.toIntOrNull() != null
}
