/*
 * Builds random identifiers from UUID.randomUUID: the full 36-character string, its first 8-digit
 * group, or a 32-character lowercase trace id without hyphens.
 */
package com.sybenex.sdk.community.utils

import java.util.Locale
import java.util.UUID

object IdentifierUtils {
    fun generateShortUUID(): String {
        return generateUUID().split("-")[0]
    }

    fun generateTraceId(): String {
        val uuid = generateUUID()
        return uuid.lowercase(Locale.ENGLISH).replace("-".toRegex(), "")
    }

    fun generateUUID(): String {
        return UUID.randomUUID().toString()
    }
}
