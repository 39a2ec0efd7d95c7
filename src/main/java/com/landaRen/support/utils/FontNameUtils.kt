/*
 * Maps short language codes to region-qualified names and builds font file names from them,
 * reading the same map in both directions.
 */
package com.landaRen.support.utils

object FontNameUtils {
    private val nameMap = mapOf(
        "zh-cn" to "zh-cn",
        "zh-tw" to "zh-tw",
        "en" to "en-us",
        "fr" to "fr-fr",
        "de" to "de-de",
        "es" to "es-es",
        "pt" to "pt-pt",
        "ru" to "ru-ru",
        "ja" to "ja-jp",
        "ko" to "ko-kr",
        "th" to "th-th",
        "vi" to "vi-vn",
        "id" to "id-id",
        "it" to "it-it",
        "tr" to "tr-tr"
    )

    //不合法的字体名：存在即为不合法
    private val invalidNames = setOf("en.ttf", "fr.ttf", "de.ttf", "es.ttf", "pt.ttf", "ru.ttf", "ja.ttf", "ko.ttf", "th.ttf", "vi.ttf", "id.ttf")

    const val FONT_SUFFIX = ".ttf"

    fun specDownloadFontName(name: String): String {
        // Strips .ttf, maps the code and adds .ttf back, so "en.ttf" becomes "en-us.ttf" while an
        // unknown "xx.ttf" stays "xx.ttf".
        return (nameMap[name.removeSuffix(FONT_SUFFIX)] ?: name.removeSuffix(FONT_SUFFIX)) + FONT_SUFFIX
    }

    fun getInternalLangName(name: String): String {
        // Reverse lookup by value: "ja-jp" gives "ja", and an unmatched name comes back unchanged.
        nameMap.forEach {
            if (it.value == name) {
                return@getInternalLangName it.key
            }
        }
        return name
    }

    fun getNewLangName(name: String): String {
        return nameMap[name] ?: name
    }


    fun languageToFontName(lang: String): String {
        return specDownloadFontName("$lang$FONT_SUFFIX")
    }

    /**
     * Only exact short-code names count as invalid, so "en-us.ttf" passes.
     */
    fun isFontNameInvalid(name: String): Boolean {
        return invalidNames.contains(name)
    }
}
