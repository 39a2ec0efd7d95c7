/*
 * Turns bytes into hex text, two characters per byte.
 */
package com.landaren.astrolabe.network

/** Hex encoding, upper case. */
object Base16 {
    private val DIGITS = "0123456789ABCDEF".toCharArray()

    fun encode(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        bytes.forEach {
            // The high nibble comes first; masking with 0xF drops sign extension, so byte -1 gives
            // "FF".
            sb.append(DIGITS[(it.toInt() shr 4) and 0xF]).append(DIGITS[it.toInt() and 0xF])
        }
        return sb.toString()
    }
}
