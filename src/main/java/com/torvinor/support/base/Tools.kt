package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * description: 通用工具类
 */
object Tools {

    /**
     * 获取配置文件sdk/image/common/xxx.json
     */
    fun getConfigMapJson(context: Context, name: String): Map<String, String> {
        // Any failure, such as a missing asset or content that cannot be parsed, is logged and
        // yields this empty map.
        val empty = mutableMapOf<String, String>()
        try {
            return GsonUtils.toMaps(
                com.landaRen.support.utils.Tools.readByIs(context.assets.open("sdk/image/common/$name"))
            )
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
            return empty
        }
    }

    /**
     * 获取配置文件sdk/image/common/xxx.json
     */
    @Suppress("UNCHECKED_CAST")
    fun getConfigListJson(
        context: Context,
        name: String
    ): Map<String, Map<String, String>> {
        val result = mutableMapOf<String, Map<String, String>>()
        try {

            val list = GsonUtils.toList(
                com.landaRen.support.utils.Tools.readByIs(context.assets.open("sdk/image/common/$name")), Map::class.java
            )
            // 以classPath为key, 出错前已读取的条目保留
            for (map in list) {
                // A later entry with the same classPath overwrites an earlier one. An entry whose
                // classPath is missing or not a string fails the cast, which ends the loop inside
                // the try.
                result[map["classPath"] as String] = map as Map<String, String>
            }
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
        }
        return result
    }

    /**
     * json to map
     */
    fun jsonStrToMap(jsonStr: String?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        try {
            // Null and "" both give an empty map without parsing.
            return if (jsonStr.isNullOrEmpty()) {
                map
            } else {
                val jsonObject = JSONObject(jsonStr)
                val iter = jsonObject.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    // A value that is not a JSON string, such as a number, an object or null,
                    // fails this cast. The catch then keeps the pairs already copied, and the
                    // method returns them.
                    val value = jsonObject.get(key) as String
                    map[key] = value
                }
                map
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return map
    }

    // Unicode转中文
    fun unicodeToCn(str: String): String {
        val builder = StringBuilder()
        var i = 0
        val length = str.length
        while (i < length) {
            val childCode = str.substring(i)
            if (isStartWithUnicode(childCode)) {
                builder.append(ustartToCn(childCode))
                i += 6
            } else {
                builder.append(str[i])
                i++
            }
        }
        var value = builder.toString()
        // After decoding, a backslash directly before an ideographic space is dropped, and the
        // space is kept.
        if (value.contains("\\　")) {
            value = value.replace("""\\　""".toRegex(), "　")
        }
        if (value.contains("\\n")) {
            value = value.replace("""\\\\n""".toRegex(), "\n")
        }
        return value
    }

    // u start 转 中文
    private fun ustartToCn(str: String): String {
        // Precondition: str has passed isStartWithUnicode, so characters 2 to 5 are four hex
        // digits. The decoded value therefore lies in 0..0xFFFF, which fits in a Char.
        val integer = Integer.decode("0x${str.substring(2..5)}")
        val char = integer.toInt().toChar()
        return char.toString()
    }

    // 字符是否为unicode编码
    private fun isStartWithUnicode(str: String?): Boolean {
        return if (str.isNullOrEmpty()) {
            false
        } else if (!str.startsWith("\\u")) {
            false
        } else if (str.length < "\\uXXXX".length) {
            false
        } else {
            val unicode = str.substring(2..5)
            // Pattern.matches needs the whole four-character slice to match. A single non-hex
            // character rejects the escape, and the backslash is then copied literally.
            Pattern.matches(pattern, unicode)
        }
    }

    const val singlePattern: String = """[0-9a-fA-F]""" // 16进制匹配符
    @JvmField
    val pattern: String = "$singlePattern$singlePattern$singlePattern$singlePattern" // 匹配ustart编码的符证表达式
}
