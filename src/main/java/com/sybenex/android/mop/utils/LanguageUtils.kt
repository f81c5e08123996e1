/*
 * getLocaleFromSupportedLanguage builds on getSupportedLanguage, so a Locale is only ever made
 * from one of the five supported tags.
 */
package com.sybenex.android.mop.utils

import java.util.Locale

/**
 * Maps the SDK language codes ("ko-KR", "ko_KR", "ko" …) to the languages the SDK resources
 * support; anything else is "en-US".
 */
object LanguageUtils {
    private const val DEFAULT_LANGUAGE = "en-US"
    private val SUPPORTED_LANGUAGES = listOf(DEFAULT_LANGUAGE, "ko-KR", "ja-JP", "zh-TW", "es-ES")

    /**
     * An exact match first (either separator, any case), then the first language with the same
     * language part, e.g. "ko" or "ko-US" gives "ko-KR".
     */
    @JvmStatic
    fun getSupportedLanguage(code: String?): String {
        if (code.isNullOrEmpty()) {
            return DEFAULT_LANGUAGE
        }
        // Normalises the separator so that "ko_KR" and "ko-KR" compare alike.
        val tag = code.replace('_', '-')
        // E.g. "ZH_tw" becomes "ZH-tw" and matches "zh-TW" exactly; "es-MX" has no exact match and
        // falls to "es-ES" by language; "fr" falls through to "en-US".
        return SUPPORTED_LANGUAGES.firstOrNull { it.equals(tag, ignoreCase = true) }
            ?: SUPPORTED_LANGUAGES.firstOrNull { it.substringBefore('-').equals(tag.substringBefore('-'), ignoreCase = true) }
            ?: DEFAULT_LANGUAGE
    }

    @JvmStatic
    fun getLocaleFromSupportedLanguage(language: String?): Locale =
        Locale.forLanguageTag(getSupportedLanguage(language))
}
