/*
 * Turns locale strings and the language and country codes stored in PurpleCommunityCore into
 * Locale objects or locale strings. Unknown or missing values fall back to English, United States.
 * The no-argument getLocaleByLanguageCode is the base that the hyphenated variants build on by
 * replacing underscores.
 */
package com.sybenex.sdk.community.utils

import com.sybenex.sdk.community.PurpleCommunityCore
import java.util.Locale

@Suppress("unused")
object LocaleUtils {
    private val TAG = LocaleUtils::class.java.simpleName

    fun getCountryCodeByLocale(localeStr: String): String {
        // A hyphen anywhere in the input makes it the separator, otherwise the underscore is used.
        var splitLocale = "_"
        if (localeStr.contains("-")) {
            splitLocale = "-"
        }
        CLog.i(TAG, "getCountryCodeToLocale - $localeStr")
        // The second part is returned, so "ko-KR" gives "KR", "zh-Hant-TW" gives "Hant", and a
        // bare "en" gives the default "US".
        return if (localeStr.contains(splitLocale) && localeStr.split(splitLocale).count() > 1) {
            localeStr.split(splitLocale)[1]
        } else {
            "US"
        }
    }

    fun getLanguageCodeByLocale(localeStr: String): String {
        var splitLocale = "_"
        if (localeStr.contains("-")) {
            splitLocale = "-"
        }
        CLog.i(TAG, "getLanguageCodeToLocale - $localeStr")

        // split never returns an empty list, so the result depends only on whether the separator
        // occurs: "ja_JP" gives "ja" while a bare "ja" gives "en".
        return if (localeStr.contains(splitLocale) && localeStr.split(splitLocale).isNotEmpty()) {
            localeStr.split(splitLocale)[0]
        } else {
            "en"
        }
    }

    fun getLocaleByCountryCode(): String {
        // The code is upper-cased before matching, so "kr" and "KR" both give "ko_KR"; a null or
        // unlisted code gives "en_US".
        val countryCode = PurpleCommunityCore.getCountryCode()?.uppercase(Locale.ENGLISH)
        val locale: Locale = when (countryCode) {
            "AE", "QA", "SA" -> Locale("ar", countryCode)
            "BR" -> Locale("pt", "BR")
            "CN", "HK", "MO", "TW" -> Locale("zh", countryCode)
            "DE" -> Locale.GERMANY
            "ES" -> Locale("es", "ES")
            "FR" -> Locale.FRANCE
            "ID" -> Locale("id", "ID")
            "JP" -> Locale.JAPAN
            "KR" -> Locale.KOREA
            "MY", "PH", "SG", "US" -> Locale("en", countryCode)
            "PL" -> Locale("pl", "PL")
            "RU" -> Locale("ru", "RU")
            "TH" -> Locale("th", "TH")
            "VN" -> Locale("vi", "VN")
            else -> Locale.US
        }
        return locale.toString()
    }

    fun getLocaleByLanguageCode(): Locale {
        return PurpleCommunityCore.getLanguageCode()?.let {
            // Only a hyphen is split here, so "zh_CN" becomes language "zh_cn", matches no branch
            // and yields Locale.US.
            val split = it.lowercase(Locale.ENGLISH).split("-")
            val languageCode = split[0]
            val countryCode = if (split.size > 1) split[1] else ""

            // This return leaves the whole method from inside let, so the trailing Locale.US
            // fallback applies only when getLanguageCode returns null.
            return when (languageCode) {
                "de" -> Locale.GERMANY
                "ko" -> Locale.KOREA
                "ja" -> Locale.JAPAN
                "th" -> Locale("th", "TH")
                "fr" -> Locale.FRANCE
                "zh" -> {
                    // Any Chinese code other than "zh-cn", including "zh-hk" and a bare "zh", maps
                    // to Locale.TAIWAN.
                    if (countryCode == "cn") {
                        Locale.CHINA
                    } else {
                        Locale.TAIWAN
                    }
                }
                "es" -> Locale("es", "ES")
                "pt" -> Locale("pt", "BR")
                "it" -> Locale.ITALIAN
                "ru" -> Locale("ru", "RU")
                "ar" -> Locale("ar", "SA")
                "tr" -> Locale("tr", "TR")
                "id" -> Locale("id", "ID")
                "vi" -> Locale("vi", "VN")
                "en" -> Locale.US
                "pl" -> Locale("pl", "PL")
                else -> {
                    Locale.US
                }
            }
        }?:Locale.US
    }

    fun getLocaleByLanguageCodeWithHypen(): String {
        // Android's Locale reports Indonesian with the older code "in", so the tag is returned
        // directly; a null code fails this equals check and ends up as "en-US".
        if (PurpleCommunityCore.getLanguageCode().equals("id", ignoreCase = true))
            return "id-ID"
        return getLocaleByLanguageCode(true)

    }

    fun getSupportedLocaleObject(localeTag: String): Locale {
        return when{
            // Only these four locales are recognised, in underscore or hyphen form and any letter
            // case; every other tag, such as "en-GB", gives Locale.US, and the log in also does
            // not change the result.
            localeTag.equals("ko_KR", ignoreCase = true) || localeTag.equals("ko-KR", ignoreCase = true)-> {
                Locale.KOREA
            } localeTag.equals("zh_TW", ignoreCase = true) || localeTag.equals("zh-TW", ignoreCase = true) -> {
                Locale.TAIWAN
            } localeTag.equals("es_ES", ignoreCase = true) || localeTag.equals("es-ES", ignoreCase = true) -> {
                Locale("es", "ES")
            }localeTag.equals("ja_JP", ignoreCase = true) || localeTag.equals("ja-JP", ignoreCase = true) -> {
                Locale.JAPAN
            }else -> {
                Locale.US
            }
        }.also {
            CLog.d(TAG,"getSupportedLocaleObject (locale=$localeTag)")
        }
    }

    /**
     * Returns Locale.toString, such as "pt_BR", or "pt-BR" when useIetf is true; a locale without
     * country, such as Italian, gives just "it".
     */
    fun getLocaleByLanguageCode(useIetf:Boolean): String {
        val locale = getLocaleByLanguageCode().toString()
        return if (useIetf) {
            getIETFLanguageTag(locale)
        } else {
            locale
        }
    }

    fun getIETFLanguageTag(locale: String): String {
        return locale.replace("_", "-")
    }

    fun getLocale(): String {
        // Unlike the lookups above, the stored codes go into Locale with no table or default, so
        // language "ko" with a null country gives "ko".
        return Locale(PurpleCommunityCore.getLanguageCode() ?: "", PurpleCommunityCore.getCountryCode() ?: "").toString()
    }
}
