/*
 * Starts a custom-tab sign-in that yields an OAuth client code instead of a login. The game's
 * callback is answered when the tab reports back through an InternalCallback registered just
 * before the tab starts.
 */
package com.sybenex.android.mop

import android.app.Activity
import android.os.Bundle
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.InternalCallback
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.utils.NcResultBuilder

/**
 * Social provider calls behind NcSocial.
 */
object SocialManager {

    /**
     * Opens the Facebook sign-in page in a custom tab; the page returns a client code instead of
     * logging in. Success data: {"client_code": code}.
     */
    fun getFacebookOAuthClientCode(activity: Activity, callback: NcCallback, metaData: MetaData) {
        // The custom tab answers (true, code) or (false, error code).
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE, object : InternalCallback {
            override fun callback(vararg args: Any?): Any? {
                if (args[0] as Boolean) {
                    val data = NcJSONObject()
                    data.put("client_code", args[1] as String?)
                    callback.onCompleted(NcResultBuilder.buildSuccess(data))
                } else {
                    // The int error code is mapped by NcError.Error.getError into the error the
                    // caller receives.
                    callback.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.getError(args[1] as Int)))
                }
                return null
            }
        })

        val bundle = Bundle()
        // The action the third-party login gives Facebook.
        bundle.putInt("extra_action", Constants.WebView.ACTION_FACEBOOK_LOGIN)
        bundle.putString("extra_key_login_type", NcLoginType.Facebook.getCode())
        bundle.putBoolean("extra_key_is_client_code", true)
        bundle.putSerializable("extra_key_metadata", metaData)
        // The bundle keys are the custom tab fragment's own. A single-top start reuses that
        // activity when it is already on top instead of stacking a second one.
        Utils.startNcSingleTopActivity(activity, NcCustomTabFragment::class.java, bundle)
    }
}
