/*
 * Runs a runtime permission request through its own short-lived activity. request stores the
 * callback in a single companion slot and starts the activity with the permissions and feature
 * name as extras. onCreate asks the system. onRequestPermissionsResult then passes one boolean to
 * the stored callback, empties the slot and finishes. Each request replaces whatever callback the
 * slot held.
 */
package com.sybenex.sdk.community.utils.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.sybenex.sdk.community.utils.CLog

/**
 * A see-through activity that asks for the permissions, hands the answer to the waiting callback
 * and closes; the game's own activity never sees the request.
 */
class PermissionActivity : Activity() {
    companion object {
        private const val TAG = "PermissionActivity"
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val EXTRA_FEATURE_NAME = "feature_name"
        private const val REQUEST_CODE = 1001
        private var pending: PermissionCallback? = null

        fun request(context: Context, permissions: Array<String>, featureName: String, callback: PermissionCallback) {
            pending = callback
            val intent = Intent(context, PermissionActivity::class.java)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_FEATURE_NAME, featureName)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when the request is cancelled, counts as denied; [GRANTED, DENIED]
        // also gives false.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) CLog.w(TAG, "Permissions denied for %s", intent.getStringExtra(EXTRA_FEATURE_NAME))
        pending?.onResult(granted)
        // Emptying the slot stops a later result from reaching the same callback again.
        pending = null
        finish()
    }
}
