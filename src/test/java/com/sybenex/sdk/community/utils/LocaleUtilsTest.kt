/*
 * Checks how LocaleUtils and PurpleCommunityCore turn the game's country and language codes into
 * locale strings and Locale objects. It also checks how locale strings are split, and the shapes
 * of time zone offsets and generated identifiers. The codes are set on PurpleCommunityCore and
 * LocaleUtils' results follow them, so each assertion depends on the setters just before it.
 */
package com.sybenex.sdk.community.utils

import com.sybenex.sdk.community.PurpleCommunityCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocaleUtilsTest {
    /** The game's country and language codes pick the locales the SDK sends. */
    @Test
    fun localesFromTheGamesCodes() {
        PurpleCommunityCore.setCountryCode("br")
        PurpleCommunityCore.setLanguageCode("zh-cn")
        // A country code gives language_COUNTRY with an underscore. The language code zh-cn gives
        // a hyphenated tag with an upper-case country.
        assertEquals("pt_BR", LocaleUtils.getLocaleByCountryCode())
        assertEquals("zh-CN", PurpleCommunityCore.getLocaleByLanguageCode())
        PurpleCommunityCore.setLanguageCode("zh")
        // A bare zh maps to Locale.TAIWAN.
        assertEquals(Locale.TAIWAN, LocaleUtils.getLocaleByLanguageCode())
        PurpleCommunityCore.setLanguageCode("id")
        // A lone id gains its country, giving id-ID.
        assertEquals("id-ID", LocaleUtils.getLocaleByLanguageCodeWithHypen())
        PurpleCommunityCore.setCountryCode(null)
        PurpleCommunityCore.setLanguageCode(null)
        // With both codes null, the fall-backs are en_US and Locale.US.
        assertEquals("en_US", LocaleUtils.getLocaleByCountryCode())
        assertEquals(Locale.US, LocaleUtils.getLocaleByLanguageCode())
    }

    /** Splitting a locale string: either separator; the documented fall-backs for a lone code. */
    @Test
    fun splitsLocaleStrings() {
        // The country is the part after _ or -. A lone code gives US, and a trailing separator
        // gives an empty country.
        assertEquals(listOf("KR", "US", ""), listOf("ko_KR", "ko", "ko-").map { LocaleUtils.getCountryCodeByLocale(it) })
        assertEquals(listOf("ko", "en"), listOf("ko-KR", "ko").map { LocaleUtils.getLanguageCodeByLocale(it) })
        // Case is ignored: JA-jp resolves to Locale.JAPAN.
        assertEquals(Locale.JAPAN, LocaleUtils.getSupportedLocaleObject("JA-jp"))
    }

    /** Time zone offsets get a colon; identifiers have the documented shapes. */
    @Test
    fun offsetsAndIdentifiers() {
        val zone = TimeZone.getDefault()
        try {
            // Asia/Kolkata has a +5:30 offset, written +05:30. The default zone is restored in
            // finally so later tests see their own.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            assertEquals("+05:30", Locale.US.toFormattedTimeZoneOffset())
        } finally {
            TimeZone.setDefault(zone)
        }
        // 8 and 32 lower-case hex digits respectively.
        assertTrue(IdentifierUtils.generateShortUUID().matches(Regex("[0-9a-f]{8}")))
        assertTrue(IdentifierUtils.generateTraceId().matches(Regex("[0-9a-f]{32}")))
    }
}
