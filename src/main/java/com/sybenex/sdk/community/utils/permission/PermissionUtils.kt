/*
 * Checks runtime permissions and asks the user through PermissionActivity only when some are
 * missing; every path answers through the callback.
 */
package com.sybenex.sdk.community.utils.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/**
 * One answer for a whole set of permissions: true only when every one is granted.
 */
fun interface PermissionCallback {
    fun onResult(granted: Boolean)
}

object PermissionUtils {
    @JvmStatic
    fun getRecordAudioPermissions(): List<String> = listOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Answers at once when there is no context or all are granted already; otherwise asks the user
     * through PermissionActivity.
     */
    @JvmStatic
    fun checkRuntimePermissions(context: Context?, permissions: Array<String>, featureName: String, callback: PermissionCallback) {
        when {
            context == null -> callback.onResult(false)
            // all() on an empty array is true, so an empty permission list answers true at once
            // without asking.
            permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED } -> callback.onResult(true)
            else -> PermissionActivity.request(context, permissions, featureName, callback)
        }
    }
}
