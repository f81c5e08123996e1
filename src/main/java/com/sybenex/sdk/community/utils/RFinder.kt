/*
 * Null-safe wrappers over RFile: a null or empty name returns 0 or an empty string without doing
 * any lookup.
 */
package com.sybenex.sdk.community.utils

import android.content.Context

object RFinder {
    @JvmStatic
    fun drawable(context: Context, id: String?): Int {
        return if (id.isNullOrEmpty())
            0
        else
            RFile.drawable(context, id)
    }

    @JvmStatic
    fun getString(context: Context, id: String?): String {
        return if (id.isNullOrEmpty())
            ""
        else
            context.getString(RFile.string(context, id))
    }

    @JvmStatic
    fun string(context: Context, id: String?): Int {
        return if (id.isNullOrEmpty())
            0
        else
            RFile.string(context, id)
    }
}
