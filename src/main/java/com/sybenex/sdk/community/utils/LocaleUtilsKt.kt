/*
 * Returns the current offset from GMT as text such as "+09:00", formatting with the receiver
 * locale.
 */
@file:JvmName("LocaleUtilsKt")

package com.sybenex.sdk.community.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
fun Locale.toFormattedTimeZoneOffset(): String {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), this)
    // The formatter gets no time zone of its own, so it uses the default zone, and the GMT
    // calendar only supplies the current instant.
    val offset = SimpleDateFormat("ZZZZZZ", this).format(calendar.time)

    // Insert a colon into offsets such as "+0900" to get "+09:00".
    if (!offset.contains(":") && offset.length < 6) {
        // The first three characters keep the sign and hours, so "-0530" becomes "-05:30".
        return offset.substring(0, 3) + ":" + offset.substring(3)
    }
    return offset
}
