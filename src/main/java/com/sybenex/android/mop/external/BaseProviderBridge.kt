/*
 * Base for provider bridges whose subclasses supply login and logout and report completion through
 * Callback.
 */
package com.sybenex.android.mop.external

import android.app.Activity
import android.os.Bundle
import com.sybenex.android.mop.Utils

abstract class BaseProviderBridge {
    protected abstract fun login(activity: Activity, statBundle: Bundle?)

    protected abstract fun logout()

    interface Callback {
        fun onCompleted(success: Boolean)
    }

    @SuppressWarnings("SameParameterValue")
    protected fun clearCookies(domain: String) {
        Utils.clearCookiesForDomain(domain)
        Utils.clearCookiesForDomain(".$domain")
        Utils.clearCookiesForDomain("https://$domain")
        Utils.clearCookiesForDomain("https://.$domain")
    }
}
