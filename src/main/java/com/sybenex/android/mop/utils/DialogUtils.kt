/*
 * Shows simple notice dialogs for a missing Google Play services setup and for login failures,
 * each with a shared notice title, one message and a single confirm button. Both public methods
 * build their text, with login text coming from ErrorMessageUtils.getAuthText, and pass it to
 * showSimpleView, which builds and displays the dialog.
 */
package com.sybenex.android.mop.utils

import android.app.AlertDialog
import android.content.Context

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk

internal object DialogUtils {
    /**
     * The message resource takes NcError.getDisplayError(errorCode) as its format argument, so the
     * shown text can include the code.
     */
    @JvmStatic
    fun showGooglePlayServicesNotAvailableView(activity: Context?, errorCode: Int) {
        // Strings are read through the SDK application context, while the dialog itself is built
        // on the caller's context.
        showSimpleView(
            activity,
            ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"),
            ResourceUtils.getString(
                NcPlatformSdk.getApplicationContext(),
                "ncmop_google_play_services_not_available_message",
                NcError.getDisplayError(errorCode)
            )
        )
    }

    @JvmStatic
    @JvmOverloads
    fun showLoginFailView(activity: Context?, errorCode: Int, httpStatus: Int = 0) {
        showSimpleView(
            activity,
            ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"),
            ErrorMessageUtils.getAuthText(errorCode, httpStatus)
        )
    }

    // Shows a dialog with a single confirm button; does nothing without a context
    private fun showSimpleView(activity: Context?, title: String?, message: String?) {
        activity?.let {
            AlertDialog.Builder(activity)?.let { builder ->
                builder.setTitle(title)
                builder.setMessage(message)
                // A null listener means tapping confirm only closes the dialog.
                builder.setPositiveButton(
                    ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                    null
                )
                builder.show()
            }
        }
    }
}
