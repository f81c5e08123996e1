/*
 * Wraps android.util.Log so every SDK message checks PurpleCommunityCore's log switch at call
 * time. Formatting happens only after the switch passes, so disabled logging never runs
 * String.format.
 */
package com.sybenex.sdk.community.utils

import android.util.Log
import com.sybenex.sdk.community.PurpleCommunityCore

/**
 * SDK log. Messages are printf-style when arguments follow, and are written only while
 * PurpleCommunityCore.isEnableLog() is on; force writes regardless of the switch.
 */
object CLog {
    @JvmStatic
    fun d(tag: String, msg: String, vararg args: Any?) {
        if (PurpleCommunityCore.isEnableLog()) Log.d(tag, format(msg, args))
    }

    @JvmStatic
    fun i(tag: String, msg: String, vararg args: Any?) {
        if (PurpleCommunityCore.isEnableLog()) Log.i(tag, format(msg, args))
    }

    @JvmStatic
    fun w(tag: String, msg: String, vararg args: Any?) {
        if (PurpleCommunityCore.isEnableLog()) Log.w(tag, format(msg, args))
    }

    @JvmStatic
    fun e(tag: String, msg: String, vararg args: Any?) {
        if (PurpleCommunityCore.isEnableLog()) Log.e(tag, format(msg, args))
    }

    /**
     * The Throwable overloads pass the message unformatted and attach the stack trace.
     */
    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable) {
        if (PurpleCommunityCore.isEnableLog()) Log.e(tag, msg, tr)
    }

    @JvmStatic
    fun e(tag: String, tr: Throwable) {
        // Uses the throwable's toString, its class name and message, as the log message.
        if (PurpleCommunityCore.isEnableLog()) Log.e(tag, tr.toString(), tr)
    }

    @JvmStatic
    fun force(tag: String, msg: String) {
        // Always writes, at info level, even with logging switched off.
        Log.i(tag, msg)
    }

    // A message without arguments is written as it is, so a lone '%' in it does no harm.
    private fun format(msg: String, args: Array<out Any?>): String =
        if (args.isEmpty()) msg else String.format(msg, *args)
}
