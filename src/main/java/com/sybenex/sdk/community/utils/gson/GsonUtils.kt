/*
 * Hands out one Gson instance, created once and shared by every caller.
 */
package com.sybenex.sdk.community.utils.gson

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    fun gson(): Gson = gson
}
