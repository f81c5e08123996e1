/*
 * Shows short toasts through one shared Toast that is created on first use and then reused with
 * new text, so each new message replaces the current one. The application context is read from
 * PurpleCommunityCore only once, when the object is first initialised.
 */
package com.sybenex.sdk.community.utils

import android.content.Context
import android.widget.Toast
import com.sybenex.sdk.community.PurpleCommunityCore

object ToastUtils {
    private const val TAG = "ToastUtils"
    private var toast: Toast? = null
    /**
     * If the core has no context at that moment, this stays null for the life of the process and
     * the resource overload only logs a warning.
     */
    private val appContext: Context? = PurpleCommunityCore.getContext()?.applicationContext

    fun showToast(resId: Int, vararg params: Any) {
        if (appContext != null) {
            // Formatting runs only when params are given, so a string containing "%" is shown
            // unchanged when it has no params.
            val message = if (params.isNotEmpty())
                String.format(appContext.getString(resId), *params)
            else
                appContext.getString(resId)

            showToast(message)
        } else {
            CLog.w(TAG, "PurpleCommunityCore.context is null.")
        }
    }

    fun showToast(msg: String) {
        try {
            if (toast == null)
                // A null appContext makes makeText throw, and the catch below logs it.
                toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT)
            else
                toast?.setText(msg)
            toast?.show()
        } catch (e: Exception) {
            CLog.e(TAG, "Can't show toast message!\nMessage : $msg\nCause : ", e)
        }
    }
}
