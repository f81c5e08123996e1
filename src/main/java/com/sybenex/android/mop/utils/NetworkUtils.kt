/*
 * Reduces NcDeviceUtils.isAvailableNetwork to a number for callers that send it as a field.
 */
package com.sybenex.android.mop.utils

import android.content.Context

/**
 * Connectivity state of the device for the log uploads: 0 offline, 1 online (mobile or Wi-Fi).
 */
object NetworkUtils {
    @JvmStatic
    fun getConnectivityState(context: Context): Int = if (NcDeviceUtils.isAvailableNetwork(context)) 1 else 0
}
