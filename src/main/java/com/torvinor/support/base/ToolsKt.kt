/*
 * Adds an extension property that returns a file's MD5 as 32 lowercase hex characters. The file is
 * read in 8 KB chunks and encoded through the shared hexCode table. An I/O error, or MD5 being
 * unavailable, gives "".
 */
@file:JvmName("ToolsKt")

package com.torvinor.support.base

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

// 获取md5
val File.md5: String
    get() {
        try {
            val stream = FileInputStream(this)
            stream.use {
                val digest = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(8192)
                var len: Int
                // read returns -1 at the end of the stream, which stops the loop. An empty file
                // still yields the digest of no data.
                while (stream.read(buffer).also { len = it } > 0) {
                    digest.update(buffer, 0, len)
                }
                val bytes: ByteArray = digest.digest()
                val sb = StringBuilder(bytes.size * 2)
                for (b in bytes) {
                    // Masking with 0xf removes sign extension. For example, byte -1 becomes int
                    // -1, shr 4 stays -1, and the mask gives 15, which picks 'F'.
                    sb.append(hexCode[b.toInt() shr 4 and 0xf])
                    sb.append(hexCode[b.toInt() and 0xf])
                }
                return sb.toString().lowercase()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

@JvmField
val hexCode: CharArray = "0123456789ABCDEF".toCharArray()
